/*
 * Shows a food add-on order built from JSON passed in the launch bundle and takes it through
 * submission and payment. Submitting needs the agreement box ticked. A successful submit stores
 * the returned order code and opens the pay-type dialog, which leads either to a recharge prompt
 * or to the VIP pay dialog. Payment completion is reported by the VIP dialog or by a PayEvent on
 * the EventBus, and either way it is checked with a server status query. Only a paid status opens
 * the success screen and finishes this activity; a failed submit opens the failure screen instead.
 */
package com.cn.altara.ui.foster;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.entity.BuyFoodsInfoRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.entity.SubmitOrderRes;
import com.cn.altara.event.RefreshOrderDetailEvent;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.order.SubmitOrdeFailActivity;
import com.cn.altara.ui.order.SubmitOrdeSuccessActivity;
import com.cn.altara.ui.vip.RechargeMoneysActivity;
import com.cn.altara.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubmitFoodsActivity extends BaseActivity {
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_count_price)
    TextView tvPrice;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    /**
     * Empty until the first submit succeeds. It is sent with every submit, and the pay dialogs and
     * the status query all use it.
     */
    private String orderCode = "";

    private BuyFoodsInfoRes buyFoodsInfo;

    /**
     * Parses the JSON stored under key_data. fillData and every request read this object, so it
     * must be set before onCreate reaches fillData.
     */
    @Override
    protected void initIntentData(Bundle bundle) {
        String json = bundle.getString("key_data");
        buyFoodsInfo = JSON.parseObject(json, BuyFoodsInfoRes.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_foods_order);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onMessageEvent receives pay results
        // only while the activity is alive.
        EventBus.getDefault().register(this);
        // The agreement starts ticked, so a first tap on submit goes straight to the order
        // request.
        ivAgreement.setSelected(true);
        fillData();
    }

    private void fillData() {
        tvName.setText(buyFoodsInfo.foodFood.name);
        tvTime.setText(buyFoodsInfo.foodFood.foodTime);
        tvPet.setText(buyFoodsInfo.curPetNames);
        tvNumber.setText(String.valueOf(buyFoodsInfo.curCount));
        tvRemark.setText(buyFoodsInfo.curRemark);
        // The total is count times unit price; for example, 3 items at 20 show ￥ followed by
        // MathUtil's formatting of 60.
        tvPrice.setText("￥" + MathUtil.formatPrice(buyFoodsInfo.curCount * buyFoodsInfo.foodFood.price));
    }

    private void submitOrder() {
        loadingDialog.show();
        HttpManager.request(UriUtils.submitFoodsOrder(spManager.getUser().uuid, buyFoodsInfo.fosterOrderCode,
                orderCode, buyFoodsInfo.foodFood.id, buyFoodsInfo.curPetIds, buyFoodsInfo.curCount,
                buyFoodsInfo.curRemark), new HttpResponseListener<SubmitOrderRes>() {
            @Override
            public void onSucceed(SubmitOrderRes response) {
                orderCode = response.orderCode;
                showPayTypesDialog(response);
            }


            @Override
            public void onFailed(String msg) {
                // RESULT_OK is set here too, so the caller gets the same result code after a
                // failed submit as after a payment.
                setResult(Activity.RESULT_OK);
                Bundle b = new Bundle();
                b.putString("key_data", msg);
                pageJumpHelper.goToOthersF(SubmitOrdeFailActivity.class, b);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void showPayTypesDialog(final SubmitOrderRes response) {
        // The dialog gets the order price multiplied by 100, so 12.5 becomes 1250. Its callback
        // ignores type and data: levelResult 1 shows the server message with a recharge button,
        // and any other value opens the VIP pay dialog.
        new SelPayTypeDialog(getThisActivity(), response.orderCode, response.price * 100, response.vipPayNotice, new OnCallBackListener() {
            @Override
            public void onCallBack(int type, Object data) {
                if (response.levelResult == 1) {
                    new CommonMsgDialog(getThisActivity(), response.message, "立即充值", new OnCallBackListener() {
                        @Override
                        public void onCallBack(int type, Object data) {
                            pageJumpHelper.goToOthers(RechargeMoneysActivity.class);
                        }
                    }).show();
                } else {
                    showVipPayDialog();
                }
            }
        }).show();
    }

    /**
     * Built once with the order code of that moment; show passes the current orderCode each time
     * it opens.
     */
    private VipPayDialog vipPayDialog;

    private void showVipPayDialog() {
        if (vipPayDialog == null) {
            vipPayDialog = new VipPayDialog(this, orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int type, Object data) {
                    // The dialog's callback only starts a server check, and the result screen
                    // depends on that check.
                    selectOrderStatus();
                }
            });
        }
        vipPayDialog.show(orderCode);
    }

    /**
     * paymentStatus 1 is the only paid case. It sets RESULT_OK, posts RefreshOrderDetailEvent,
     * opens the success screen and finishes; key_type is true when the food order carries a foster
     * order code. Any other status shows the server message and keeps the screen open.
     */
    private void selectOrderStatus() {
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(final SelectOrderRes response) {
                if (response.paymentStatus == 1) {
                    setResult(Activity.RESULT_OK);
                    EventBus.getDefault().post(new RefreshOrderDetailEvent());
                    Bundle b = new Bundle();
                    b.putBoolean("key_type", !TextUtils.isEmpty(buyFoodsInfo.fosterOrderCode));
                    pageJumpHelper.goToOthersF(SubmitOrdeSuccessActivity.class, b);
                    finish();
                } else {
                    ToastUtil.toast(response.message);
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.tv_submit, R.id.tv_agreement, R.id.iv_agreement})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (ivAgreement.isSelected()) {
                    submitOrder();
                } else {
                    ToastUtil.toast("请同意相关用户协议哦！");
                }
                break;
            case R.id.tv_agreement:
                WebViewActivity.start(this, buyFoodsInfo.dealUrl);
                break;
            case R.id.iv_agreement:
                // Flips the box; its selected state is the only agreement flag the submit case
                // checks.
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches the loading dialog. A failed payment only closes
     * the dialog, and a success is confirmed through selectOrderStatus rather than taken from the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

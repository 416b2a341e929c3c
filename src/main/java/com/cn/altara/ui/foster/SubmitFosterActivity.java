/*
 * Shows the foster order summary parsed from the intent's JSON (house, dates, pet, prices, gifts),
 * then submits the order and walks the user through paying for it. submitOrder stores the server's
 * order code in orderCode, which the pay-type dialog, the balance-pay dialog and the status query
 * all reuse. A payment is counted as done only when selectOrderStatus reports paymentStatus 1.
 * selectOrderStatus is reached in two ways: the balance-pay dialog's callback, or a successful
 * PayEvent delivered through EventBus while the activity is registered between onCreate and
 * onDestroy.
 */
package com.cn.altara.ui.foster;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cn.altara.entity.FosterServicesRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.entity.SubmitOrderRes;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.order.SubmitOrdeFailActivity;
import com.cn.altara.ui.order.SubmitOrdeSuccessActivity;
import com.cn.altara.ui.vip.RechargeMoneysActivity;
import com.cn.altara.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubmitFosterActivity extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_price_key)
    TextView tvPriceKey;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.ll_gift)
    LinearLayout llGift;
    @BindView(R.id.ll_gift_contents)
    LinearLayout llGiftContents;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    /**
     * Order details read from the intent; fillData and submitOrder dereference it, so it must be
     * set before onCreate reaches fillData.
     */
    private FosterServicesRes response;

    /**
     * Built on first use and reused for later balance payments in this screen.
     */
    private VipPayDialog vipPayDialog;
    /**
     * 订单编号
     */
    private String orderCode = "";

    @Override
    protected void initIntentData(Bundle bundle) {
        String dataString = bundle.getString("key_data");
        // The bundle carries the whole FosterServicesRes as a JSON string under "key_data", and
        // fastjson maps it back onto the entity.
        response = JSON.parseObject(dataString, FosterServicesRes.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_foster_order);
        ButterKnife.bind(this);
        // Registration is needed for onMessageEvent to receive PayEvent, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The agreement starts accepted, so submit works unless the user taps the checkbox to
        // clear it.
        ivAgreement.setSelected(true);

        fillData();
    }

    private void fillData() {
        tvName.setText(response.houseName);
        tvTime.setText(response.dateBegin + "-" + response.dateEnd);
        tvPet.setText(response.petName);
        tvPrice.setText("￥" + MathUtil.formatPrice(response.price));
        tvServicePrice.setText("￥" + MathUtil.formatPrice(response.curSelServicePrice));

        // The total adds the stay price and the selected services before formatting, e.g. price
        // 100 and services 20 show "￥" followed by the formatted 120.
        tvCountPrice.setText("￥" + MathUtil.formatPrice(response.price + response.curSelServicePrice));


        // The gift section is shown only for a non-empty list, and clearing the container first
        // keeps a refill from stacking duplicate rows.
        if (response.giftList != null && response.giftList.size() > 0) {
            llGift.setVisibility(View.VISIBLE);
            llGiftContents.removeAllViews();
            for (String strItem : response.giftList) {
                TextView tvItem = new TextView(this);
                tvItem.setTextColor(Color.parseColor("#ff7252"));
                tvItem.setTextSize(16);
                tvItem.setText(strItem);

                llGiftContents.addView(tvItem);
            }
        }
    }

    @Override
    @OnClick({R.id.iv_agreement, R.id.tv_agreement1, R.id.tv_agreement2, R.id.tv_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agreement:
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
            case R.id.tv_agreement1://寄养服务条款
                WebViewActivity.startFosterDeal(this);
                break;
            case R.id.tv_agreement2://退款服务协议
                WebViewActivity.startRefundDeal(this);
                break;
            case R.id.tv_submit:
                // The selected state of the checkbox image is the only record of acceptance.
                if (ivAgreement.isSelected()) {
                    submitOrder();
                } else {
                    ToastUtil.toast("请同意相关用户协议哦！");
                }
                break;
        }
    }

    private void submitOrder() {
        loadingDialog.show();
        // orderCode is "" on the first submit, and after that it holds the code returned by the
        // previous submit.
        HttpManager.request(UriUtils.submitFosterOrder(orderCode, response.beginTime, response.endTime
                , response.petIds, response.houseId, spManager.getUser().uuid, response.curSelServiceIds), new HttpResponseListener<SubmitOrderRes>() {
            @Override
            public void onSucceed(final SubmitOrderRes response) {
                // The parameter shadows the response field, so this is the new order's data, not
                // the intent's.
                orderCode = response.orderCode;
                showPayTypesDialog(response);
            }

            @Override
            public void onFailed(String msg) {
                // A failure still sets RESULT_OK for the caller and hands the server message to
                // the failure page under "key_data".
                setResult(Activity.RESULT_OK);
                Bundle bundle = new Bundle();
                bundle.putString("key_data", msg);
                pageJumpHelper.goToOthersF(SubmitOrdeFailActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 在线支付
     */
    private void showPayTypesDialog(final SubmitOrderRes response) {
        // The amount is passed multiplied by 100, e.g. price 12.5 becomes 1250. The callback
        // ignores its code and result.
        new SelPayTypeDialog(getThisActivity(), response.orderCode, response.price * 100, response.vipPayNotice, new OnCallBackListener() {
            @Override
            public void onCallBack(int code, Object result) {
                // levelResult 1 leads to a message dialog whose button opens the recharge screen,
                // and any other value opens balance payment.
                if (response.levelResult == 1) {
                    new CommonMsgDialog(getThisActivity(), response.message, "立即充值", new OnCallBackListener() {
                        @Override
                        public void onCallBack(int code, Object result) {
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
     * 余额支付
     */
    private void showVipPayDialog() {
        if (vipPayDialog == null) {
            // The listener set here checks the order status after the dialog reports back.
            vipPayDialog = new VipPayDialog(this, orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int code, Object result) {
                    selectOrderStatus();
                }
            });
        }
        // The current orderCode is passed on each show, because the dialog may have been created
        // during an earlier submit.
        vipPayDialog.show(orderCode);
    }

    private void selectOrderStatus() {
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                // Only paymentStatus 1 opens the success page with the order code and closes this
                // screen. Any other status just shows the server message.
                if (response.paymentStatus == 1) {
                    setResult(Activity.RESULT_OK);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_data", orderCode);
                    pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class, bundle);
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // The loading dialog is closed whatever the outcome, and only a successful payment is then
        // confirmed with a status query.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

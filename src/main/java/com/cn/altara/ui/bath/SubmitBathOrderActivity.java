/*
 * Shows the priced booking passed in from the bath screen and turns it into an order and a
 * payment. Pressing next with the agreement ticked submits the order, and its response supplies an
 * order code and opens a pay-type dialog. That dialog leads either to a VipPayDialog or, when
 * levelResult is 1, to a message with a recharge button. A VipPayDialog callback, or a successful
 * PayEvent received over EventBus, triggers a status query. A paid status sets RESULT_OK, opens
 * the success screen and closes this one.
 */
package com.cn.altara.ui.bath;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.entity.CalculateSwimPriceRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.order.SubmitOrdeFailActivity;
import com.cn.altara.ui.order.SubmitOrdeSuccessActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.ui.vip.RechargeMoneysActivity;
import com.cn.altara.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubmitBathOrderActivity extends BaseActivity {

    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_package_name)
    TextView tvPackageName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet_name)
    TextView tvPetName;
    @BindView(R.id.tv_swim_price)
    TextView tvSwimPrice;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;

    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.tv_agreement1)
    TextView tvAgreement1;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    /**
     * Read from the bundle under key_data in initIntentData; if it is null, onCreate closes the
     * activity.
     */
    private CalculateSwimPriceRes swimPriceRes;
    private VipPayDialog vipPayDialog;
    /**
     * Empty until a submit succeeds; later submits send the code from the last response, and the
     * payment dialogs and status queries use it as well.
     */
    private String orderCode = "";

    @Override
    protected void initIntentData(Bundle bundle) {
        swimPriceRes = (CalculateSwimPriceRes) bundle.getSerializable("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the data nothing can be shown, so the activity closes before it inflates its
        // layout or registers with EventBus.
        if (swimPriceRes == null) {
            ToastUtil.toast("数据null");
            finish();
            return;
        }
        setContentView(R.layout.activity_submit_swim_order);
        ButterKnife.bind(this);
        // Registered so that onMessageEvent receives PayEvent posts; onDestroy pairs this with an
        // unregister.
        EventBus.getDefault().register(this);
        // Type 1 is labelled as bath and any other value as grooming.
        tvType.setText(swimPriceRes.type == 1 ? "洗澡价格" : "美容价格");
        ivBg.setImageResource(R.drawable.bg_top_bath_order);
        tvPackageName.setText(swimPriceRes.orderName);
        tvTime.setText(DateUtil.format(swimPriceRes.appointment, "MM月dd日 HH:mm"));
        tvPetName.setText(swimPriceRes.petName);
        tvSwimPrice.setText("￥" + MathUtil.formatPrice(swimPriceRes.price));
        tvServicePrice.setText("￥" + MathUtil.formatPrice(swimPriceRes.servicePrice));
        tvCountPrice.setText("￥" + MathUtil.formatPrice(swimPriceRes.sum));
        tvAgreement1.setText("《洗澡／美容预约协议》");
        // The agreement box starts ticked, and tv_next submits only while it stays selected.
        ivAgreement.setSelected(true);
    }

    /**
     * Sends the order code (empty on the first try), the type, the user uuid, the pet ids and the
     * appointment time; on success the returned code is saved for the payment steps.
     */
    private void submitOrder() {
        loadingDialog.show();
        HttpManager.request(UriUtils.submitBathOrder(orderCode, swimPriceRes.type, spManager.getUser().uuid, swimPriceRes.petIds, swimPriceRes.appointment), new HttpResponseListener<CalculateSwimPriceRes>() {
            @Override
            public void onSucceed(final CalculateSwimPriceRes response) {
                orderCode = response.orderCode;
                showPayTypesDialog(response);
            }

            @Override
            public void onFailed(String message) {
                // A failed submit still returns RESULT_OK, so the bath screen clears its choices,
                // and the failure screen receives the server message under key_data.
                setResult(Activity.RESULT_OK);
                Bundle bundle = new Bundle();
                bundle.putString("key_data", message);
                pageJumpHelper.goToOthersF(SubmitOrdeFailActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void showPayTypesDialog(final CalculateSwimPriceRes response) {
        // The sum is multiplied by 100 before it is passed on; for example, 58.5 becomes 5850.
        new SelPayTypeDialog(getThisActivity(), response.orderCode, response.sum * 100, response.vipPayNotice, new OnCallBackListener() {
            @Override
            public void onCallBack(int code, Object result) {
                // Whatever the dialog reports, levelResult from the submit response decides the
                // next step: 1 shows its message with a recharge button, and any other value opens
                // the VipPayDialog.
                if (response.levelResult == 1) {
                    new CommonMsgDialog(getThisActivity(), response.message, "立即充值", new OnCallBackListener() {
                        @Override
                        public void onCallBack(int code, Object result) {
                            pageJumpHelper.goToOthers(RechargeMoneysActivity.class);
                        }
                    }).show();
                } else showVipPayDialog();
            }
        }).show();
    }

    private void showVipPayDialog() {
        // Created once and reused; show receives the current orderCode each time, and the dialog's
        // callback queries the order status.
        if (vipPayDialog == null) {
            vipPayDialog = new VipPayDialog(this, orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int code, Object result) {
                    selectOrderStatus();
                }
            });
        }
        vipPayDialog.show(orderCode);
    }

    /**
     * Asks the server for the order's payment state. paymentStatus 1 counts as paid; any other
     * value shows the server message and keeps the screen open.
     */
    private void selectOrderStatus() {
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                if (response.paymentStatus == 1) {
                    // RESULT_OK tells the bath screen to reset its choices before this activity
                    // closes.
                    setResult(Activity.RESULT_OK);
                    pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class);
                    finish();
                } else ToastUtil.toast(response.message);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 1002 is passed on to the caller, and this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnClick({R.id.tv_agreement1, R.id.tv_agreement2, R.id.iv_agreement, R.id.tv_next})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement1:
                WebViewActivity.startBathDeal(this);
                break;
            case R.id.tv_agreement2:
                WebViewActivity.startRefundDeal(this);
                break;
            case R.id.iv_agreement:
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
            case R.id.tv_next:
                // Login is checked first because the order uses the stored user's uuid.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    break;
                }
                if (ivAgreement.isSelected()) {
                    submitOrder();
                } else ToastUtil.toast("请同意相关用户协议哦！");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // Every payment event closes the loading dialog, but only a success goes on to confirm the
        // status with the server; a cancel leaves the screen as it is.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

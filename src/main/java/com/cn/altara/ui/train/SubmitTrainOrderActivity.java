/*
 * Shows a summary of the chosen course, date and pet, submits it as an order and walks the user
 * through paying for it. submitOrder creates the order and keeps the returned orderCode, then the
 * pay-type dialog leads either to a recharge prompt or to the VIP pay dialog. Payment is confirmed
 * by selectOrderStatus, reached from the VIP pay dialog callback or from a PayEvent on the
 * EventBus. Only a paymentStatus of 1 opens the success screen and returns RESULT_OK to the
 * caller. The activity registers for events in onCreate and unregisters in onDestroy.
 */
package com.cn.altara.ui.train;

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
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.entity.SubmitOrderRes;
import com.cn.altara.entity.TrainCourseDetail;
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

public class SubmitTrainOrderActivity extends BaseActivity {

    @BindView(R.id.tv_package_name)
    TextView tvPackageName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet_name)
    TextView tvPetName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_other_price)
    TextView tvOtherPrice;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.iv_bg)
    ImageView ivBg;


    private TrainCourseDetail trainCourseDetail;
    /**
     * Empty until the first successful submit. It is sent with every submit request, so a later
     * submit carries the code the server returned. The pay dialogs and the status query all read
     * this field.
     */
    private String orderCode = "";
    /**
     * Created once and reused; show(orderCode) hands it the current code each time it opens.
     */
    private VipPayDialog vipPayDialog;
    @Override
    protected void initIntentData(Bundle bundle) {
        trainCourseDetail = (TrainCourseDetail) bundle.getSerializable("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the course there is nothing to display or submit, so the screen closes before
        // the layout is set and before the EventBus registration.
        if (trainCourseDetail == null) {
            ToastUtil.toast("训犬信息null");
            finish();
            return;
        }
        setContentView(R.layout.activity_submit_train_order);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        //初始化页面
        tvPackageName.setText(trainCourseDetail.name);
        tvTime.setText(DateUtil.format(trainCourseDetail.curSelDate, "MM月dd日"));
        tvPetName.setText(trainCourseDetail.petName);

        tvPrice.setText("￥" + MathUtil.formatPrice(trainCourseDetail.price));
        tvOtherPrice.setText("￥" + MathUtil.formatPrice(trainCourseDetail.otherPrice));
        tvCountPrice.setText("￥" + MathUtil.formatPrice(trainCourseDetail.price));

        // The agreement box starts ticked; tapping iv_agreement toggles its selected state, which
        // tv_next reads before submitting.
        ivAgreement.setSelected(true);
    }

    @OnClick({R.id.tv_agreement1, R.id.tv_agreement2, R.id.tv_next, R.id.iv_agreement})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement1:
                WebViewActivity.startDogDeal(this);
                break;
            case R.id.tv_agreement2:
                WebViewActivity.startRefundDeal(this);
                break;
            case R.id.tv_next:
                // Login is checked before the agreement, so a logged-out user is sent to log in
                // even when the box is unticked.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                } else if (ivAgreement.isSelected()) {
                    submitOrder();
                } else {
                    ToastUtil.toast("请同意相关用户协议哦！");
                }
                break;
            case R.id.iv_agreement:
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
        }
    }


    /**
     * 提交订单
     */
    private void submitOrder() {
        loadingDialog.show();
        // The request carries the previous orderCode (empty on the first call), the user's uuid,
        // the course id, contentIds, petId and the chosen date in milliseconds.
        HttpManager.request(UriUtils.submitTrainOrder(orderCode, spManager.getUser().uuid,
                trainCourseDetail.id, trainCourseDetail.contentIds, trainCourseDetail.petId, trainCourseDetail.curSelDate), new HttpResponseListener<SubmitOrderRes>() {
            @Override
            public void onSucceed(SubmitOrderRes response) {
                // Stored before the pay dialog opens, because showVipPayDialog and
                // selectOrderStatus read the field rather than the response.
                orderCode = response.orderCode;
                showPayTypesDialog(response);
            }

            @Override
            public void onFailed(String message) {
                // On failure the caller still receives RESULT_OK, and the message text goes to the
                // failure screen under "key_data".
                setResult(RESULT_OK);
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

    private void showPayTypesDialog(final SubmitOrderRes response) {
        // The price is scaled by 100 before it reaches the dialog, so a price of 12.5 is passed as
        // 1250.0. The callback ignores its code and result and branches only on levelResult from
        // the submit response.
        new SelPayTypeDialog(getThisActivity(), response.orderCode, response.price * 100.0F, response.vipPayNotice, new OnCallBackListener() {

            @Override
            public void onCallBack(int code, Object result) {
                // A levelResult of 1 shows the server message with a recharge button leading to
                // RechargeMoneysActivity instead of opening the VIP pay dialog.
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

    private void showVipPayDialog() {
        if (vipPayDialog == null) {
            vipPayDialog = new VipPayDialog(this, orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int code, Object result) {
                    // Whatever the dialog reports, the order state is read again from the server
                    // rather than taken from the dialog.
                    selectOrderStatus();
                }
            });
        }
        vipPayDialog.show(orderCode);

    }

    private void selectOrderStatus() {
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                // Any other status only toasts the server message and leaves the user on this
                // screen, where the order can be paid again.
                if (response.paymentStatus == 1) {//支付成功
                    setResult(RESULT_OK);
                    pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class);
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
     * Delivered on the main thread, so dialogs and toasts can be touched here. A failed payment
     * only closes the loading dialog, while a reported success is still checked through
     * selectOrderStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {//支付成功
            selectOrderStatus();
        }
    }
}

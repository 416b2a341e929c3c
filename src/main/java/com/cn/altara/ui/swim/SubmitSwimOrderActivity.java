/*
 * Shows a priced swim booking received under "key_data", submits it as an order, and takes the
 * user through payment to a success or failure screen. The Next button submits only when the user
 * is logged in and the agreement icon is selected. A successful submit stores the returned
 * orderCode, which the VIP payment dialog and the status query then reuse, and opens the
 * payment-type dialog. A PayEvent or the VIP dialog callback leads to selectOrderStatus, which
 * ends the flow on a paid status. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.cn.altara.ui.swim;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cn.altara.entity.BaseRes;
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

public class SubmitSwimOrderActivity extends BaseActivity {
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_package_name)
    TextView tvPackageName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet_name)
    TextView tvPetName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_swim_price)
    TextView tvSwimPrice;
    @BindView(R.id.tv_swim_price_ori)
    TextView tvOriSwimPrice;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.tv_agreement1)
    TextView tvAgreement1;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    /**
     * Priced booking from the caller; its petIds and appointment are sent again when the order is
     * submitted.
     */
    private CalculateSwimPriceRes swimPriceRes;
    /**
     * Empty until the first successful submit stores the server's code; later submits and status
     * queries send the stored code.
     */
    private String orderCode="";
    /**
     * Built on the first VIP payment and reused afterwards; the constructor gets the orderCode of
     * that moment, and each show call passes the current one.
     */
    private VipPayDialog vipPayDialog;

    @Override
    protected void initIntentData(Bundle bundle) {
        // May be null when the extra is absent; onCreate checks it before any view is used.
        swimPriceRes = (CalculateSwimPriceRes) bundle.getSerializable("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView and bind means no bound view is touched for a missing
        // booking.
        if (swimPriceRes == null) {
            ToastUtil.toast("洗澡信息null");
            this.finish();
            return;
        }
        setContentView(R.layout.activity_submit_swim_order);
        ButterKnife.bind(this);
        // Registers this activity for PayEvent delivery on the main thread, handled in
        // onMessageEvent.
        EventBus.getDefault().register(this);
        ivBg.setImageResource(R.drawable.bg_top_bath_order_2);
        tvPackageName.setText(swimPriceRes.orderName);
        tvTime.setText(DateUtil.format(swimPriceRes.appointment, "MM月dd日 HH:mm"));
        tvPetName.setText(swimPriceRes.petName);
        tvType.setText("游泳价格");
        tvSwimPrice.setText("￥" + MathUtil.formatPrice(swimPriceRes.price));
        // The strike-through is applied on every create; the view shows text only when a discount
        // exists.
        tvOriSwimPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // For example, originalPrice 60 and price 45 shows " ￥60" struck out beside "￥45"; equal
        // prices leave the struck view empty.
        if (swimPriceRes.originalPrice > swimPriceRes.price) {
            tvOriSwimPrice.setVisibility(View.VISIBLE);
            tvOriSwimPrice.setText(" ￥" + MathUtil.formatPrice(swimPriceRes.originalPrice));
        } else {
            tvOriSwimPrice.setText(null);
        }
        tvServicePrice.setText("￥" + MathUtil.formatPrice(swimPriceRes.servicePrice));
        tvCountPrice.setText("￥" + MathUtil.formatPrice(swimPriceRes.sum));
        tvAgreement1.setText("《游泳预约协议》");
        // The agreement starts selected; tapping the icon toggles it, and Next checks it.
        ivAgreement.setSelected(true);
    }

    private void submitOrder() {
        loadingDialog.show();
        // Sends the stored orderCode (empty on the first attempt) with the user's uuid, the pet
        // ids and the appointment; success returns the order to be paid.
        HttpManager.request(UriUtils.submitSwimOrder(orderCode,spManager.getUser().uuid, swimPriceRes.petIds, swimPriceRes.appointment), new HttpResponseListener<CalculateSwimPriceRes>() {
            @Override
            public void onSucceed(CalculateSwimPriceRes response) {
                orderCode=response.orderCode;
                showPayTypesDialog(response);
            }

            @Override
            public void onFailed(String message) {
                // RESULT_OK is set on failure as well, so the calling fragment clears its
                // selections on either outcome.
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

    private void showPayTypesDialog(final CalculateSwimPriceRes response) {
        // The sum is passed multiplied by 100, so 12.5 becomes 1250.0; the card option flag is
        // true only when response.card is non-empty.
        new SelPayTypeDialog(getThisActivity(),response.orderCode,response.sum*100.0F ,true, response.vipPayNotice,!TextUtils.isEmpty(response.card),response.card,new OnCallBackListener<Integer>() {
            @Override
            public void onCallBack(int code, Integer result) {
                // Result 1 either offers recharging when levelResult is 1 or opens the VIP dialog;
                // result 2 pays by card with this response's orderCode; other results do nothing.
                if (result == 1) {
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
                } else if (result == 2) {
                    cardPay(response.orderCode);
                }

            }
        }).show();
    }
    private void showVipPayDialog(){
        if (vipPayDialog==null){
            // Whatever code the dialog reports, the order status is queried from the server.
            vipPayDialog=new VipPayDialog(this,orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int code, Object result) {
                    selectOrderStatus();
                }
            });
        }
        vipPayDialog.show(orderCode);
    }
    private void cardPay(String orderCode) {
        loadingDialog.show();
        // A successful card payment goes straight to the success screen, without a status query.
        HttpManager.request(UriUtils.cardPay(spManager.getUser().uuid, orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                setResult(RESULT_OK);
                pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class);
                finish();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void selectOrderStatus(){
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode),new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                // Only paymentStatus 1 closes the page as paid; any other status shows the
                // server's message and leaves the user here to retry.
                if (response.paymentStatus==1){
                    setResult(RESULT_OK);
                    pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class);
                    finish();
                }
                else{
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
    @OnClick({R.id.iv_agreement, R.id.tv_agreement1, R.id.tv_agreement2, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_agreement:
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
            case R.id.tv_agreement1:
                WebViewActivity.startSwimDeal(this);
                break;
            case R.id.tv_agreement2:
               WebViewActivity.startRefundDeal(this);
                break;
            case R.id.tv_next:
                // Login is checked before the agreement, so a logged-out user is sent to login
                // even with the agreement selected.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                if (ivAgreement.isSelected()) {
                    submitOrder();
                } else {
                    ToastUtil.toast("请同意相关用户协议哦！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // Any PayEvent dismisses the loading dialog; only a successful payment triggers the status
        // query.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

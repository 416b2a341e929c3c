/*
 * Shows a movie-ticket order summary built from the BuyMovieTicketRes in the launch bundle, then
 * takes the user through submitting and paying. Tapping next passes a login check and an agreement
 * check, then calls submitOrder. Its server response opens a pay-type dialog, which leads either
 * to a recharge prompt or to the VIP pay dialog. Payment completion arrives from the VIP dialog
 * callback or as a PayEvent over EventBus, and both call selectOrderStatus, which opens the
 * success page only when the server reports paymentStatus 1. orderCode is shared state: the submit
 * response sets it, and the VIP dialog and the status query read it.
 */
package com.cn.altara.ui.movie;

import android.app.Activity;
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
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.entity.BuyMovieTicketRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.entity.SubmitOrderRes;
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

public class SubmitMovieOrderActivity extends BaseActivity {
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.iv_head_image)
    ImageView ivHeadImage;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_seat_number)
    TextView tvSeatNumber;
    @BindView(R.id.tv_price_key)
    TextView tvPriceKey;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_other_price)
    TextView tvOtherPrice;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;

    /**
     * Read from the launch bundle in initIntentData. onCreate dereferences it without a null
     * check, so the bundle must carry it under "key_data".
     */
    private BuyMovieTicketRes movieTicketRes;
    /**
     * Empty on the first submit. After a successful submit it holds the server's order code, which
     * the VIP dialog, the status query and any later submit send back.
     */
    private String orderCode = "";
    /**
     * Created on first use and then reused, with the current orderCode passed to each show call.
     */
    private VipPayDialog vipPayDialog;

    @Override
    protected void initIntentData(Bundle bundle) {
        movieTicketRes = (BuyMovieTicketRes) bundle.getSerializable("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_movie_order);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so PayEvent posts stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);

        imageLoader.displayImage(getThisActivity(), movieTicketRes.headPic, ivHeadImage);
        tvName.setText(movieTicketRes.name);
        tvTime.setText(movieTicketRes.time);
        tvSeatNumber.setText(String.valueOf(movieTicketRes.curSelCount));
        tvPriceKey.setText("￥" + MathUtil.formatPrice(movieTicketRes.price) + " x " + movieTicketRes.curSelCount + "座");
        // The line total is unit price times seat count, e.g. 35.5 x 2 = 71.0 before formatting.
        // The same value is shown again as the order total.
        tvPrice.setText("￥" + MathUtil.formatPrice(movieTicketRes.price * movieTicketRes.curSelCount));
        tvCountPrice.setText("￥" + MathUtil.formatPrice(movieTicketRes.price * movieTicketRes.curSelCount));

        // The agreement starts accepted, and the next button refuses to submit while it is
        // deselected.
        ivAgreement.setSelected(true);
    }

    private void submitOrder() {
        loadingDialog.show();
        HttpManager.request(UriUtils.submitMovieOrder(orderCode, spManager.getUser().uuid, movieTicketRes.moviePlayId,
                movieTicketRes.curSelCount), new HttpResponseListener<SubmitOrderRes>() {
            @Override
            public void onSucceed(final SubmitOrderRes response) {
                orderCode = response.orderCode;
                showPayTypesDialog(response);
            }

            @Override
            public void onFailed(String message) {
                // On failure the caller is also given RESULT_OK, and the server message reaches
                // the failure page under "key_data".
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

    private void showPayTypesDialog(final SubmitOrderRes response) {
        // The order price is scaled by 100 before being handed to the dialog, e.g. 35.5 becomes
        // 3550.0.
        new SelPayTypeDialog(getThisActivity(), response.orderCode, response.price * 100.0F, response.vipPayNotice,
                new OnCallBackListener() {
                    @Override
                    public void onCallBack(int code, Object result) {
                        // When levelResult is 1, the server message is shown with a button that
                        // opens the recharge screen, and the VIP payment is not offered.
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
                    // The VIP dialog's callback goes straight to the status query, whatever code
                    // it passes.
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
                // Only paymentStatus 1 counts as paid. Any other value leaves the user on this
                // screen and shows the server message as a toast.
                if (response.paymentStatus == 1) {
                    // RESULT_OK is set before finishing so the calling screen learns the order
                    // went through.
                    setResult(Activity.RESULT_OK);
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
    @OnClick({R.id.tv_agreement1, R.id.tv_agreement2, R.id.iv_agreement, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement1:
                WebViewActivity.startMovieDeal(this);
                break;
            case R.id.tv_agreement2:
                WebViewActivity.startRefundDeal(this);
                break;
            case R.id.iv_agreement:
                // Toggles the accepted state that the next button checks.
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
            case R.id.tv_next:
                // Login is checked before the agreement, so a logged-out user is sent to login
                // even with the agreement accepted.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                } else if (ivAgreement.isSelected()) {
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
        // The loading dialog is dismissed for any pay outcome. Only a successful one starts the
        // status query, which shows the dialog again.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

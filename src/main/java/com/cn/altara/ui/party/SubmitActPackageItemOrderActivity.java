/*
 * Order screen for one combined package item: it takes the item from the launching bundle, shows
 * its names, count and total, and on the next button (logged in, agreement checked) submits an
 * order. A successful submission stores the returned order code and opens a pay-type dialog, which
 * leads either to a recharge prompt or to a VIP pay dialog. Payment completion comes back through
 * the VIP dialog callback or a PayEvent on the EventBus, and both run the same order status query,
 * which closes this screen only when paymentStatus is 1.
 */
package com.cn.altara.ui.party;

import android.os.Bundle;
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
import com.cn.altara.entity.BuyActPackageItemRes;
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

//组合商品下单
public class SubmitActPackageItemOrderActivity extends BaseActivity {
    @BindView(R.id.tv_act_name)
    TextView    tvActName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView    tvTitle;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.tv_number)
    TextView         tvNumber;
    @BindView(R.id.iv_agreement)
    ImageView        ivAgreement;
    @BindView(R.id.iv_bg)
    ImageView        ivBg;

    /**
     * Parsed from the JSON string under "key_data"; onCreate reads partyPackage fields with no
     * null check, so the bundle must carry a parseable item.
     */
    private BuyActPackageItemRes actPackageItem;
    /**
     * Empty until the first successful submission, then the server's code; it is sent back on any
     * repeat submission and used by the VIP dialog and the status query.
     */
    private String orderCode = "";
    /**
     * Built once on first use and reused; each later show passes the current orderCode.
     */
    private VipPayDialog vipPayDialog;

    @Override
    protected void initIntentData(Bundle bundle) {
        String actPackageItemStr = bundle.getString("key_data");
        actPackageItem = JSON.parseObject(actPackageItemStr, BuyActPackageItemRes.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_act_package_item_order);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; without it onMessageEvent never receives
        // PayEvent.
        EventBus.getDefault().register(this);
        //set default data
        tvActName.setText(actPackageItem.partyPackage.partyName);
        tvName.setText(actPackageItem.partyPackage.name);
        tvTitle.setText(actPackageItem.partyPackage.title);
        tvNumber.setText(String.valueOf(actPackageItem.partyPackage.curCount));
        // Total is count times unit price, e.g. 3 × 25.0 = 75.0, formatted by MathUtil and
        // prefixed with the yuan sign.
        tvCountPrice.setText("￥"+MathUtil.formatPrice(actPackageItem.partyPackage.curCount*actPackageItem.partyPackage.price));
        // The agreement starts checked, so the next button passes the agreement test unless the
        // user unticks it.
        ivAgreement.setSelected(true);
    }

    private void submitOrder() {
        loadingDialog.show();
        // getUser() is read without a guard; onClick checks isLogin before calling this method.
        String url = UriUtils.submitActPackageItemOrder(spManager.getUser().uuid, orderCode, actPackageItem.partyPackage.id, actPackageItem.partyPackage.curCount);
        HttpManager.request(url, new HttpResponseListener<SubmitOrderRes>() {
            @Override
            public void onSucceed(SubmitOrderRes response) {
                // Stored before the dialog opens so the VIP dialog and status query see this
                // order's code.
                orderCode = response.orderCode;
                showPayTypesDialog(response);
            }

            @Override
            public void onFailed(String msg) {
                // The caller gets the same result code on failure as on success.
                setResult(RESULT_OK);
                Bundle bundle = new Bundle();
                bundle.putString("key_data", msg);
                // The server's failure message is handed to the failure screen under "key_data".
                pageJumpHelper.goToOthersF(SubmitOrdeFailActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void showPayTypesDialog(final SubmitOrderRes response) {
        // The response price is scaled by 100 before reaching the dialog, e.g. 75.0 becomes
        // 7500.0.
        new SelPayTypeDialog(getThisActivity(), response.orderCode, response.price * 100.0F, response.vipPayNotice, new OnCallBackListener() {
            @Override
            public void onCallBack(int status, Object obj) {
                // The dialog's status and obj are ignored; levelResult 1 routes to a message
                // dialog whose button opens recharge, any other value opens the VIP pay dialog.
                if (response.levelResult == 1) {
                    new CommonMsgDialog(getThisActivity(), response.message, "立即充值", new OnCallBackListener() {
                        @Override
                        public void onCallBack(int status, Object obj) {
                            pageJumpHelper.goToOthers(RechargeMoneysActivity.class);
                        }
                    }).show();
                } else
                    showVipPayDialog();
            }
        }).show();
    }

    private void showVipPayDialog() {
        // The constructor receives orderCode as it is at first creation, so show(orderCode) below
        // supplies the current code on every call.
        if (vipPayDialog == null) {
            vipPayDialog = new VipPayDialog(this, orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int status, Object obj) {
                    selectOrderStatus();
                }
            });
        }
        vipPayDialog.show(orderCode);
    }

    private void selectOrderStatus() {
        loadingDialog.show();
        String url = UriUtils.selectOrderStatus(orderCode);
        HttpManager.request(url, new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                // Only paymentStatus 1 counts as paid: result OK, success screen, and this screen
                // closes; any other status only toasts the server message and leaves the user here
                // to try again.
                if (response.paymentStatus == 1) {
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
    @OnClick({ R.id.tv_agreement, R.id.iv_agreement,R.id.tv_next })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Login is checked before the agreement; either failing returns before any request
                // is sent.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                if (ivAgreement.isSelected() == false) {
                    ToastUtil.toast("请同意相关用户协议哦！");
                    return;
                }
                //创建订单
                submitOrder();
                break;
            case R.id.tv_agreement://《购买相关用户协议》
                WebViewActivity.start(this,actPackageItem.dealUrl);
                break;
            case R.id.iv_agreement:
                ivAgreement.setSelected(!ivAgreement.isSelected());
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
        // The indicator is dismissed for any event, but only a successful payment leads to the
        // server status query, which decides the outcome.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

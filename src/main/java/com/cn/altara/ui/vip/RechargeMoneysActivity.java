/*
 * Drives the recharge flow: load the user's header info and the stored-value options, submit an
 * order for the chosen option, pay through a payment-type dialog, then confirm the result with the
 * server. Options load in onPostCreate, and a tile click submits an order and keeps its code in
 * orderCode. The payment outcome arrives as a PayEvent on the main thread, and a successful
 * payment triggers a status query on the saved code. A confirmed payment returns RESULT_OK to the
 * caller and opens the success screen with the new balance; any other status opens the failure
 * screen.
 */
package com.cn.altara.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.entity.RechargeMoneysItem;
import com.cn.altara.entity.RechargeMoneysRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.entity.SubmitRechargeOrderRes;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.utils.UriUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 充值页面
 */
public class RechargeMoneysActivity extends BaseActivity {

    /**
     * Code of the most recently submitted order; it is set when an order is created and read by
     * selectRechargeStatus, so a later tile tap replaces it.
     */
    private String orderCode;
    private TitleView titleView;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvVipType;
    private TextView tvBalance;
    private LinearLayout llMoneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_moneys);

        // Registered here and unregistered in onDestroy, so onMessageEvent receives payment
        // results only while this screen exists.
        EventBus.getDefault().register(this);

        titleView = (TitleView) findViewById(R.id.titleView);
        ivHead = (ImageView) findViewById(R.id.civ_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvVipType = (TextView) findViewById(R.id.tv_vip_level);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        llMoneys = (LinearLayout) findViewById(R.id.ll_moneys);

        titleView.setRightTextOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getThisActivity(), UriUtils.vipInfo(), true);
            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Options are fetched after onCreate has looked up every view, so the response callback
        // can fill them.
        getRechargeMoneys();
    }

    /**
     * @Description 获取充值金额
     */
    private void getRechargeMoneys() {
        loadingDialog.show();
        HttpManager.request(UriUtils.rechargeMoneys(spManager.getUser().uuid), new HttpResponseListener<RechargeMoneysRes>() {
            @Override
            public void onSucceed(RechargeMoneysRes response) {
                imageLoader.displayImage(getThisActivity(), response.headPic, ivHead, R.drawable.icon_default_head);
                tvVipType.setText(response.vipTypeName);
                tvName.setText(response.name);
                // Balance is in cents and is shown only when positive: 2550 becomes "当前余额: 25.5元",
                // while a zero balance leaves the layout's own text.
                if (response.blance > 0) {
                    tvBalance.setText("当前余额: " + response.blance / 100f + "元");
                }
                //填充金额列表
                fillMoneysLayout(response.storedValueList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * @Description 填充线性布局
     */
    private void fillMoneysLayout(List<RechargeMoneysItem> storedValueList) {
        // Existing tiles are cleared so that a repeated load does not duplicate them; one tile is
        // then inflated per option, with its cent amount shown in yuan (10000 gives 100.0).
        llMoneys.removeAllViews();
        for (final RechargeMoneysItem moneysItem : storedValueList) {
            View view = View.inflate(this, R.layout.item_recharge_moneys, null);
            ImageView ivBg = (ImageView) view.findViewById(R.id.iv_bg);
            TextView tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tile's listener captures its own option through the final loop
                    // variable, so the tapped option's id is the one ordered.
                    rechargeMoney(moneysItem.id);
                }
            });
            imageLoader.displayImage(this, moneysItem.bgPic, ivBg);
            tvAmount.setText(String.valueOf(moneysItem.amount / 100d));
            tvTag.setText(moneysItem.subText);
            llMoneys.addView(view);
        }
    }

    /**
     * @Description 充值
     */
    private void rechargeMoney(int id) {
        loadingDialog.show();
        HttpManager.request(UriUtils.commitRechargeOrder(spManager.getUser().uuid, id), new HttpResponseListener<SubmitRechargeOrderRes>() {
            @Override
            public void onSucceed(SubmitRechargeOrderRes response) {
                RechargeMoneysActivity.this.orderCode = response.orderCode;
                pay(response.orderCode, response.amount);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * @Description 选择支付方式
     */
    private void pay(String orderCode, int amount) {
        SelPayTypeDialog dialog = new SelPayTypeDialog(this,orderCode,amount);
        dialog.show();
    }


    /**
     * @Description 获取充值结果
     */
    private void selectRechargeStatus() {
        loadingDialog.show();
        HttpManager.request(UriUtils.selectRechargeOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                //支付结果:1-已支付
                if (response.paymentStatus == 1) {
                    // Only paymentStatus 1 counts as paid: the caller gets RESULT_OK, the success
                    // page receives the balance under key_data, and this screen closes. On any
                    // other status this screen stays open beneath the failure page, so the user
                    // can pick an amount again.
                    setResult(RESULT_OK);
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_data",response.blance);
                    pageJumpHelper.goToOthers(RechargeSuccessActivity.class,bundle);
                    finish();
                } else {
                    pageJumpHelper.goToOthers(RechargeFailedActivity.class);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // The loading dialog is dismissed on every payment event; a payment that did not succeed
        // ends here without querying the server.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectRechargeStatus();
        }
    }

}

/*
 * Confirms and pays for a card purchase prepared on the previous screen. It parses BuyCardInfoRes
 * from the "key_data" JSON and shows the card, pet, dealer and price, with the user-agreement
 * toggle ticked by default. Submitting creates an order and keeps the returned orderCode. It then
 * opens SelPayTypeDialog, whose outcome comes back as a PayEvent over EventBus, which this screen
 * registers for in onCreate and unregisters from in onDestroy. A successful payment triggers an
 * order-status query: a paid order leads to the success screen, and request failures lead to
 * failure screens. Each of these paths sets RESULT_OK so BuyCardActivity closes too.
 */
package com.cn.altara.ui.card;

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
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.entity.BuyCardInfoRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.entity.SubmitOrderRes;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.order.SubmitCardOrdeSuccessActivity;
import com.cn.altara.ui.order.SubmitCardOrderFailActivity;
import com.cn.altara.ui.order.SubmitOrdeFailActivity;
import com.cn.altara.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubmitCardOrderActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_pet_name)
    TextView tvPetName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.tv_card_deal)
    TextView tvCardDeal;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.iv_bg)
    ImageView ivBg;

    /**
     * Holds the card, pet and dealer chosen earlier. Its petId and card.id form the order request.
     */
    private BuyCardInfoRes buyCardInfoRes;
    /**
     * Starts empty for the first submit and is replaced by the server's order code, so a repeat
     * submit or a status query uses that code.
     */
    private String orderCode = "";

    @Override
    protected void initIntentData(Bundle bundle) {
        String jsonData = bundle.getString("key_data");
        // Parses the JSON that BuyCardActivity wrote under the same key.
        this.buyCardInfoRes = JSON.parseObject(jsonData, BuyCardInfoRes.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_card_order);
        ButterKnife.bind(this);
        // Needed for onMessageEvent to receive PayEvent; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        tvName.setText(buyCardInfoRes.card.name);
        tvPetName.setText(buyCardInfoRes.petName);
        tvTitle.setText(buyCardInfoRes.card.title);
        tvCardDeal.setText(buyCardInfoRes.dealName);
        tvCountPrice.setText("￥" + MathUtil.formatPrice(buyCardInfoRes.card.price));
        // The agreement's selected state acts as the checkbox, and it starts ticked.
        ivAgreement.setSelected(true);
    }

    /*提交订单*/
    private void submitOrder() {
        loadingDialog.show();
        HttpManager.request(UriUtils.submitCardOrder(orderCode, spManager.getUser().uuid, buyCardInfoRes.petId,
                buyCardInfoRes.card.id), new HttpResponseListener<SubmitOrderRes>() {
            @Override
            public void onSucceed(SubmitOrderRes response) {
                orderCode = response.orderCode;
                // The server price is multiplied by 100 before reaching the pay dialog; for
                // example, 12.5 is passed as 1250.0.
                pay(orderCode, response.price * 100);
            }

            @Override
            public void onFailed(String message) {
                // RESULT_OK is set before leaving so BuyCardActivity also finishes. The server's
                // failure message goes to SubmitOrdeFailActivity as "key_data".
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

    /*支付*/
    private void pay(String orderCode, float price) {
        new SelPayTypeDialog(this, orderCode, price).show();
    }

    /*查询订单状态*/
    private void selectOrderStatus() {
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                // Only paymentStatus 1 counts as paid. Any other value just shows the server
                // message and leaves the user on this screen.
                if (response.paymentStatus == 1) {
                    setResult(RESULT_OK);
                    Bundle bundle = new Bundle();
                    // The success screen receives the VIP type name and notice from the status
                    // response.
                    bundle.putString("key_name", response.vipTypeName);
                    bundle.putString("key_info", response.notice);
                    pageJumpHelper.goToOthers(SubmitCardOrdeSuccessActivity.class, bundle);
                    finish();
                } else {
                    ToastUtil.toast(response.message);
                }
            }

            @Override
            public void onFailed(String message) {
                // A failed status request goes to SubmitCardOrderFailActivity, again with
                // RESULT_OK set for the calling screen.
                setResult(RESULT_OK);
                pageJumpHelper.goToOthersF(SubmitCardOrderFailActivity.class);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.tv_next, R.id.iv_agreement, R.id.tv_card_deal})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Submitting requires the agreement to be ticked; otherwise only a toast appears.
                if (ivAgreement.isSelected()) {
                    submitOrder();
                } else {
                    ToastUtil.toast("请同意相关用户协议哦！");
                }
                break;
            case R.id.iv_agreement:
                // Each tap flips the selected state, and that state is what tv_next checks.
                ivAgreement.setSelected(!ivAgreement.isSelected());
                break;
            case R.id.tv_card_deal:
                if (buyCardInfoRes != null) {
                    WebViewActivity.start(this, buyCardInfoRes.dealUrl);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // Every pay event clears the loading dialog. Only a successful payment goes on to the
        // status query, which shows its own loading dialog.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}

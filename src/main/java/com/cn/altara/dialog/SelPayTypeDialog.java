/*
 * Lets the user pick one payment method and either reports the choice to a callback or starts a
 * WeChat or Ali payment through PayUtils. The selected state of the four icon views is the only
 * record of the choice: each row click selects one icon and clears the other three, and the next
 * button reads them in order balance, stored-value card, WeChat, Ali. The two shorter constructors
 * delegate to the full one, the first without balance, card or callback, the second with balance
 * shown and preselected.
 */
package com.cn.altara.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.pay.PayInfo;
import com.cn.altara.pay.PayUtils;
import com.cn.altara.utils.UriUtils;

public class SelPayTypeDialog extends Dialog implements View.OnClickListener {

    /**
     * Values passed back through the callback as the second argument when balance or card is
     * chosen; WeChat and Ali payments are started here and produce no callback.
     */
    public static final int PAY_VIP = 1;//会员余额
    public static final int PAY_CARD = 2;//储值卡

    private BaseActivity context;
    private OnCallBackListener onCallBackListener;
    private String orderCode;
    /**
     * Amount in hundredths of the displayed currency unit; it is shown divided by 100 and passed
     * unchanged into PayInfo.
     */
    private float countPrice;
    private ImageView ivPayVip, ivPayWx, ivPayZfb, ivPayCard;

    public SelPayTypeDialog(BaseActivity context, String orderCode, float countPrice) {
        // With balance hidden and no callback, WeChat starts preselected, so the next button leads
        // straight to a WeChat or Ali payment.
        this(context, orderCode, countPrice, false, null, false, null, null);
    }

    public SelPayTypeDialog(BaseActivity context, String orderCode, float countPrice, String vipPayNotice, OnCallBackListener onCallBackListener) {
        // Balance is shown and preselected; vipPayNotice is the text put in the balance tip view.
        this(context, orderCode, countPrice, true, vipPayNotice, false, null, onCallBackListener);
    }


    /**
     * @param orderCode          下单后返回的code
     * @param countPrice         实付价格
     * @param showVipPay         是否显示会员余额
     * @param vipPayNotice       会员余额不足时的提示
     * @param showCardPay        是否显示储值卡支付
     * @param cardPayName        如果传入，显示为储值卡支付名称
     * @param onCallBackListener 回调
     */
    public SelPayTypeDialog(BaseActivity context, String orderCode, float countPrice, boolean showVipPay, String vipPayNotice, boolean showCardPay, String cardPayName, OnCallBackListener<Integer> onCallBackListener) {
        super(context, R.style.dialog_common);

        setContentView(R.layout.dialog_sel_pay_type);
        setCanceledOnTouchOutside(false);

        this.context = context;
        this.orderCode = orderCode;
        this.countPrice = countPrice;
        this.onCallBackListener = onCallBackListener;
        ((TextView) findViewById(R.id.tv_price)).setText("￥" + MathUtil.formatPrice(countPrice / 100));
        ((TextView) findViewById(R.id.tv_vip_tip)).setText(vipPayNotice);
        if (!TextUtils.isEmpty(cardPayName))
            ((TextView) findViewById(R.id.tv_pay_card)).setText(cardPayName);

        ivPayVip = findViewById(R.id.iv_pay_vip);
        ivPayWx = findViewById(R.id.iv_pay_wx);
        ivPayZfb = findViewById(R.id.iv_pay_zfb);
        ivPayCard = findViewById(R.id.iv_pay_card);

        View rlPayVip = findViewById(R.id.rl_pay_vip);
        View rlPayCard = findViewById(R.id.rl_pay_card);

        findViewById(R.id.iv_close).setOnClickListener(this);
        rlPayVip.setOnClickListener(this);
        rlPayCard.setOnClickListener(this);
        findViewById(R.id.rl_pay_wx).setOnClickListener(this);
        findViewById(R.id.rl_pay_zfb).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

        // Exactly one icon starts selected: balance when its row is shown, otherwise WeChat; card
        // and Ali always start unselected.
        if (showVipPay) {
            rlPayVip.setVisibility(View.VISIBLE);
            ivPayVip.setSelected(true);
            ivPayWx.setSelected(false);
        } else {
            ivPayVip.setSelected(false);
            ivPayWx.setSelected(true);
        }
        ivPayCard.setSelected(false);
        ivPayZfb.setSelected(false);
        // The card row is only made visible here; a custom card name, if given, has already
        // replaced its label.
        if (showCardPay)
            rlPayCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each row case selects its own icon and clears the other three, so at most one icon
            // is ever selected.
            case R.id.rl_pay_vip://会员余额
                ivPayVip.setSelected(true);
                ivPayCard.setSelected(false);
                ivPayWx.setSelected(false);
                ivPayZfb.setSelected(false);
                break;
            case R.id.rl_pay_wx://微信
                ivPayVip.setSelected(false);
                ivPayCard.setSelected(false);
                ivPayWx.setSelected(true);
                ivPayZfb.setSelected(false);
                break;
            case R.id.rl_pay_zfb://支付宝
                ivPayVip.setSelected(false);
                ivPayCard.setSelected(false);
                ivPayWx.setSelected(false);
                ivPayZfb.setSelected(true);
                break;
            case R.id.rl_pay_card:
                ivPayVip.setSelected(false);
                ivPayCard.setSelected(true);
                ivPayWx.setSelected(false);
                ivPayZfb.setSelected(false);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_next:
                // Checked in this order, so if more than one icon were selected, balance would win
                // over card, card over WeChat and WeChat over Ali.
                if (ivPayVip.isSelected()) {
                    if (onCallBackListener != null)
                        onCallBackListener.onCallBack(1, PAY_VIP);
                } else if (ivPayCard.isSelected()) {
                    if (onCallBackListener != null)
                        onCallBackListener.onCallBack(1, PAY_CARD);
                } else if (ivPayWx.isSelected()) {//微信支付
                    // The break leaves the switch before dismiss, so the dialog stays open when
                    // WeChat is not installed.
                    if (!SystemUtil.isWxInstall(context)) {
                        ToastUtil.toast("未安装微信");
                        break;
                    }
                    // The activity's loading dialog is shown before the payment request; the Ali
                    // branch does the same but skips the install check.
                    context.loadingDialog.show();
                    PayUtils.getInstance().payByWx(new PayInfo(context, orderCode, countPrice, "充值", UriUtils.payWxNotifyUrl()));
                } else if (ivPayZfb.isSelected()) {//支付宝支付
                    context.loadingDialog.show();
                    PayUtils.getInstance().payByAli(new PayInfo(context, orderCode, countPrice, "充值", UriUtils.payAliNotifyUrl()));
                }
                dismiss();
                break;
        }
    }
}

package com.cn.altara.pay;

import com.alipay.sdk.app.PayTask;
import com.cn.altara.pay.ali.PayResult;
import com.cn.altara.pay.wx.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Pays an order through WeChat or Alipay and posts the outcome as one PayEvent.
 */
public class PayUtils {

    private static final PayUtils INSTANCE = new PayUtils();

    public static PayUtils getInstance() {
        return INSTANCE;
    }

    /**
     * WeChat takes the request only with the prepay id of WeChat Pay's unified order, a billing
     * service not rebuilt here, so it refuses it and the order stays unpaid.
     */
    public void payByWx(PayInfo info) {
        IWXAPI api = WXAPIFactory.createWXAPI(info.context, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.packageValue = "Sign=WXPay";
        if (!api.sendReq(req)) {
            PayEvent event = newEvent(info, PayEvent.PAY_WX, PayEvent.PAY_CANCEL, "微信支付失败");
            event.payResult_WX = BaseResp.ErrCode.ERR_COMM;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * The order goes unsigned: the signing keys sit in a native library that is not here. Alipay
     * answers on a worker thread; the amount goes in yuan.
     */
    public void payByAli(final PayInfo info) {
        final String orderInfo = "out_trade_no=\"" + info.oid + "\"&subject=\"" + info.subject
                + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", info.totalFee / 100)
                + "\"&notify_url=\"" + info.notify_url + "\"";
        new Thread() {
            @Override
            public void run() {
                PayResult result = new PayResult(new PayTask(info.context).payV2(orderInfo, true));
                boolean paid = "9000".equals(result.getResultStatus());
                PayEvent event = newEvent(info, PayEvent.PAY_ZFB, paid ? PayEvent.PAY_SUCCESS : PayEvent.PAY_CANCEL, result.getMemo());
                event.payResult_ZFB = result;
                EventBus.getDefault().post(event);
            }
        }.start();
    }

    private static PayEvent newEvent(PayInfo info, int payMethod, int payStatus, String payMsg) {
        PayEvent event = new PayEvent();
        event.payMethod = payMethod;
        event.payStatus = payStatus;
        event.orderCode = info.oid;
        event.payMsg = payMsg;
        return event;
    }
}

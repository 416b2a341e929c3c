/*
 * Groups the values a payment call needs: the calling activity, an order id, an amount, subject
 * text and a notify URL. The one constructor sets all of them, and toString prints every field on
 * one line.
 */
package com.cn.altara.pay;

import com.cn.belrovio.base.BaseActivity;

/**
 * 支付所需要的参数
 */
public class PayInfo {

    public BaseActivity context;
    //订单号
    public String oid;
    //钱数
    public float totalFee;
    //支付说明语
    public String subject;
    //通知地址
    public String notify_url;

    public PayInfo(BaseActivity context, String oid, float totalFee, String subject, String notify_url) {
        this.context = context;
        this.oid = oid;
        this.totalFee = totalFee;
        this.subject = subject;
        this.notify_url = notify_url;
    }

    @Override
    public String toString() {
        // The context is printed through its own toString; the string fields are wrapped in quotes
        // and totalFee is not.
        return "PayInfo{" +
                "context=" + context +
                ", oid='" + oid + '\'' +
                ", totalFee=" + totalFee +
                ", subject='" + subject + '\'' +
                ", notify_url='" + notify_url + '\'' +
                '}';
    }
}

/*
 * Payment outcome event with a status, a method code, an order code, a message and a result for
 * each channel.
 */
package com.cn.altara.pay;

import com.cn.altara.pay.ali.PayResult;

public class PayEvent {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 2;

    public static final int PAY_WX = 100;
    public static final int PAY_ZFB = 200;

    /**
     * Starts at -1, which matches neither status constant, so isPaySuccess stays false until a
     * status is set.
     */
    public int payStatus = -1;
    public int payMethod;
    public String orderCode;
    public String payMsg;

    public PayResult payResult_ZFB;

    public int payResult_WX = -1;

    public boolean isPaySuccess(){
        return payStatus == PAY_SUCCESS;
    }
}

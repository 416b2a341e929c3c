/*
 * One order record: code, times, phone, type, price, payment state and texts, and the food, live
 * and refund flags that decide which extras show.
 */
package com.cn.altara.entity;

public class OrderDetail {
    public String id;

    public String orderCode;
    public long addTime;
    public String phone;
    /**
     * 1：游泳卡
     * 2：充值
     * 3：洗浴
     * 4：订餐
     * 5：寄养
     */
    public int type;
    public String name;
    public float price;
    public String priceTag;
    public int paymentStatus; //0 未付款 1 已付款
    public String paymentStatusString;
    public long paymentTime;
    public String paymentTypeString;
    public int food; //1显示订餐，0不显示
    public int live; //1显示直播，0不显示
    public int refund; //1显示退款，0不显示
    public String refundMessage;
    /**
     * Held as a String here, while SubmitOrderRes and CalculateSwimPriceRes hold levelResult as an
     * int.
     */
    public String levelResult;
    public String card;
    public String consumeTime;

    public String headPic;
    public String message;

    public String bgPic;

}

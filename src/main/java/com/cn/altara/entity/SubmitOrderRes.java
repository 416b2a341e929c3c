/*
 * Extends BaseRes with an order's code, price, level result and notice.
 */
package com.cn.altara.entity;

public class SubmitOrderRes extends BaseRes {
    public int levelResult;
    public String orderCode;
    public float price;
    public String vipPayNotice;
}

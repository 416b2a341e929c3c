/*
 * Extends BaseRes with a recharge order code and its int amount.
 */
package com.cn.altara.entity;

public class SubmitRechargeOrderRes extends BaseRes {

    public String orderCode;
    public int amount;
}

/*
 * Extends BaseRes with payment status, membership name, balance and notice.
 */
package com.cn.altara.entity;

public class SelectOrderRes extends BaseRes {
    public int paymentStatus;
    public String vipTypeName;
    public int blance;
    public String notice;
}

/*
 * Extends BaseRes with order records and a VIP pay notice.
 */
package com.cn.altara.entity;

import java.util.List;

public class OrderListRes extends BaseRes {
    public List<OrderDetail> orderList;
    public String vipPayNotice;
}

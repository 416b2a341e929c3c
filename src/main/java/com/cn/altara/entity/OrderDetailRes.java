/*
 * Extends BaseRes with one order, its food sub-orders and a VIP pay notice.
 */
package com.cn.altara.entity;

import java.util.List;

public class OrderDetailRes extends BaseRes {
    public OrderDetail order;
    public List<OrderFood> foodOrderList;
    public String vipPayNotice;

    public class OrderFood {
        /**
         * 就xq和去几份饭，直接在name里处理了
         */
        public String foodName;
        public String foodTime;
        public String foodCount;
        public String remark;

        public String price;

        /**
         * Here 0 means paid, unlike OrderDetail, where 0 means unpaid.
         */
        public int paymentStatus ; //0 表示已付款   1 表示已经退款
    }
}

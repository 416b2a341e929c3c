/*
 * Extends BaseRes with a stream address and its order id.
 */
package com.cn.altara.entity;

public class LiveDetailRes extends BaseRes {
    /**
     * 视频流地址
     */
    public String url;
    /**
     * 订单id
     */
    public String orderId;
}

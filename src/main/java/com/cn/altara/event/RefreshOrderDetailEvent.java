package com.cn.altara.event;

/**
 * 订单状态改变 刷新订单详情
 */
public class RefreshOrderDetailEvent {
}

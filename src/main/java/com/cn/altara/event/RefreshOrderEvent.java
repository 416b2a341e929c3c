package com.cn.altara.event;

/**
 * 订单状态改变 刷新订单列表
 */
public class RefreshOrderEvent {
}

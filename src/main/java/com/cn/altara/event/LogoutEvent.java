package com.cn.altara.event;

/**
 * 退出登录，返回令牌失效
 */
public class LogoutEvent {
}

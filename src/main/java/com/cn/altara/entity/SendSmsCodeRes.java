package com.cn.altara.entity;

/**
 * Adds only the jump flag to the common result fields.
 */
public class SendSmsCodeRes extends BaseRes {
    /**
     * 调到登陆页
     * 1是调
     * 0不调
     */
    public int jump;
}

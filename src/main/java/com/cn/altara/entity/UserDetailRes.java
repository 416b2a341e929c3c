/*
 * Response carrying one User record plus an integer jump value.
 */
package com.cn.altara.entity;

public class UserDetailRes extends BaseRes {

    public int jump;
    public User user;//用户信息
}

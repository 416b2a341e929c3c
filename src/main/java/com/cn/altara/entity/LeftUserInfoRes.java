/*
 * Extends BaseRes with a user avatar, nickname, unread message count and an update time sign.
 */
package com.cn.altara.entity;

public class LeftUserInfoRes extends BaseRes {

    /**
     * 更新时间戳
     */
    public long updateTimeSign;
    /**
     * 用户头像
     */
    public String userHeadPic;
    /**
     * 用户昵称
     */
    public String userName;

    /**
     * 未读消息条数
     */
    public int unReadMessageCount;
}

/*
 * Extends BaseRes with unread counts and latest texts for two notice kinds.
 */
package com.cn.altara.entity;

public class MsgHomeRes extends BaseRes {
    public int unReadNoticeCount;
    public int unReadSystemNoticeCount;
    public String lastNotice;
    public String lastSystemNotice;

}

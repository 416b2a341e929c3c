/*
 * Extends BaseRes with messages grouped by day.
 */
package com.cn.altara.entity;

import java.util.List;

public class MsgListRes extends BaseRes {
    public List<MsgDayInfo> messageList;
}

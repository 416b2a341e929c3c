/*
 * Messages grouped under one formatted day string.
 */
package com.cn.altara.entity;

import java.util.List;

public class MsgDayInfo {
    /**
     * "yyyy年MM月dd日"
     */
    public String date;

    public List<MsgDetail> messageList;

}

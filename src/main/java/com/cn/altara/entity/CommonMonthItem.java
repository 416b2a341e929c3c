/*
 * Calendar month: name, status and day entries, which nest time slot entries.
 */
package com.cn.altara.entity;

import java.util.List;

public class CommonMonthItem {
    public String name;
    public List<CommonDayItem> dayList;
    /**
     * 0可选，1已结束，2满人
     */
    public int status;
}

/*
 * One calendar day with status, millisecond value and its time slot items.
 */
package com.cn.altara.entity;

import java.util.List;

public class CommonDayItem {
    /**
     * 0可选，1已结束，2满人
     */
    public int status;
    public long milliseconds;
    public List<CommonTimeItem> timeList;
}

/*
 * Single time slot in a day: status code and millisecond value.
 */
package com.cn.altara.entity;

public class CommonTimeItem {
    /**
     * 0可选，1已结束，2满人
     */
    public int status;
    public long milliseconds;
}

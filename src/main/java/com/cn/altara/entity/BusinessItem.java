/*
 * One consumption record: picture, subject, status text, time and amount.
 */
package com.cn.altara.entity;

public class BusinessItem {
    public String headPic;
    public String subject;
    public String consumeStatus;
    /**
     * 消费时间
     */
    public long addTime;
    public float amount;

}

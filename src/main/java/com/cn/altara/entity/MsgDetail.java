/*
 * One message with content, jump type and target, add time and title.
 */
package com.cn.altara.entity;

public class MsgDetail {
    
     // 消息内容
    public String content;
     // 消息类型:1系统消息，2游泳相关消息，3订餐相关消息，4洗浴相关消息，5寄养相关消息
    public int jumpType;
     // 跳转类型:1跳转网页
    public String jumpContent;
    public long addTime;
    public String title;
    
}

/*
 * Event with an int type and string content, both set by the constructor.
 */
package com.cn.altara.event;

/**
 * 切换了主页
 */
public class ChangeHomeEvent {

    public int type;
    public String content;

    public ChangeHomeEvent(int type,String content) {
        this.type = type;
        this.content = content;
    }
}

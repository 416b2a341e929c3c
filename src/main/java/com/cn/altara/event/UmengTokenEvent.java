/*
 * Event carrying a device token string, set through its constructor.
 */
package com.cn.altara.event;

public class UmengTokenEvent {

    public String deviceToken;

    public UmengTokenEvent(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}

/*
 * Accepts player status events, the stream URL and three extra values for reports.
 */
package com.velreto.library;

public interface IDebugger {
    void onStatus(NetStatusEvent e);

    void setUrl(String url);

    void setExtra0(String v);
    void setExtra1(String v);
    void setExtra2(String v);
}

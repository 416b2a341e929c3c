/* Plain stand-in for Umeng push's notification click handler (com.umeng.message.UmengNotificationClickHandler). */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** Called for a click on a notification that opens a page. */
    public void openActivity(Context context, UMessage message) {
    }
}

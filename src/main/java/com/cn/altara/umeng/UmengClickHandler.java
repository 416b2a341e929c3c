package com.cn.altara.umeng;

import android.content.Context;
import android.content.Intent;

import com.cn.belrovio.utils.LogUtils;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.utils.PageJumpUtils;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Turns a push notification click into a page jump. The extras "type" and "content" are passed to
 * PageJumpUtils.jump as the page selector and that page's data.
 */
public class UmengClickHandler extends UmengNotificationClickHandler {
    private static final String TYPE_KEY = "type";
    private static final String CONTENT_KEY = "content";

    @Override
    public void openActivity(Context context, UMessage uMessage) {
        int type;
        try {
            type = Integer.parseInt(uMessage.extra.get(TYPE_KEY));
        } catch (NumberFormatException e) {
            type = 0; // a missing or non-numeric type goes home
        }
        String content = uMessage.extra.get(CONTENT_KEY);
        LogUtils.e("openActivity", "type: " + type + ", content: " + content);
        Intent clickIntent = PageJumpUtils.jump(context, type, content);
        // A null intent means there is no page to start: either a ChangeHomeEvent was posted to an
        // open MainActivity, or the type matched no case.
        if (clickIntent != null) {
            // MainActivity is started first so the target page opens on top of it, unless the
            // target is MainActivity itself. FLAG_ACTIVITY_NEW_TASK is needed because this
            // context may not be an Activity.
            if (!MainActivity.isMainActivityOpen && !PageJumpUtils.opensMainActivity(clickIntent)) {
                Intent openIntent = new Intent(context, MainActivity.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openIntent);
            }
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(clickIntent);
        }
    }
}

/*
 * Watches incoming SMS and, when a message body contains both marker phrases, passes its first
 * six-digit run to the callback with flag 1.
 */
package com.cn.belrovio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：短信接收者
 */
public class MySmsReceiver extends BroadcastReceiver {
    private OnCallBackListener<String> onCallString;

    public MySmsReceiver(OnCallBackListener<String> onCallString) {
        this.onCallString = onCallString;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        // The "pdus" extra holds one raw byte array per message part, and each is decoded
        // separately.
        Object[] pdus = (Object[]) bundle.get("pdus");   // 获得短信
        if (pdus == null) return;

        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            if (message == null) continue;

            String content = message.getMessageBody(); // 获取短信内容
            LogUtils.e("sms received");

            // Both phrases must appear in the same part, because each part is tested on its own.
            if (!TextUtils.isEmpty(content) && content.contains("示例应用") && content.contains("验证码")) {
                // find() takes the first six consecutive digits. "…code 123456…" yields "123456",
                // and a longer digit run yields only its first six.
                String regexStr = "\\d{6}";
                Pattern pattern = Pattern.compile(regexStr);
                Matcher matcher = pattern.matcher(content);

                if (matcher.find()) {
                    onCallString.onCallBack(1, matcher.group());
                }
            }
        }
    }
}

/*
 * Launches the system SMS compose and dialer screens for a number, and offers simple phone-number
 * helpers. The intent-starting methods add FLAG_ACTIVITY_NEW_TASK so they can be called with a
 * non-Activity context, and they report failures through ToastUtil instead of throwing.
 */
package com.cn.belrovio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtil {

    public static void sendSms(Context context,String agentMobile,String msg){
        //发送sms
        try {
            // The smsto: scheme plus the sms_body extra opens a compose screen prefilled with the
            // recipient and the text.
            Uri smsToUri = Uri.parse("smsto:" + agentMobile);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", msg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.toast("发送短信失败");
        }

    }

    public static void call(Context context,String telePhoneNum) {
        if (!TextUtils.isEmpty(telePhoneNum)) {
            Uri uri;
            try {
                uri = Uri.parse("tel:" + telePhoneNum);
                if(uri != null) {
                    // ACTION_DIAL only fills in the dialer; the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toast("该设备无法提供电话服务！");
            }
        }
    }

    /**
     * 验证手机号码
     *
     * @param phoneNum
     * @return
     */
    public static boolean isMobileNumber(String phoneNum) {
        // Only the length and the leading character are checked, so any 11-character string
        // starting with 1 passes, digits or not.
        return (phoneNum != null && phoneNum.length() == 11 && phoneNum.startsWith("1"));
    }

    /**
     * 获取本机手机号码
     */
    public String getNativePhoneNumber(Context context) {
        // This is an instance method, so callers need a PhoneUtil object; getLine1Number may
        // return null or an empty string when no number is available.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

}

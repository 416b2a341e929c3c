package com.cn.belrovio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.cn.altara.App;

/**
 * Resources of the application's Context, and the main thread that App keeps.
 */
public class UIUtils {

    public static int getColor(int colorRes) {
        return getColor(ContextUtils.getContext(), colorRes);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static String getString(int resId) {
        return ContextUtils.getContext().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(ContextUtils.getContext(), resId);
    }

    public static boolean isRunInMainThread() {
        return android.os.Process.myTid() == App.getMainThreadId();
    }

    public static void post(Runnable runnable) {
        App.getMainThreadHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        App.getMainThreadHandler().postDelayed(runnable, delayMillis);
    }
}

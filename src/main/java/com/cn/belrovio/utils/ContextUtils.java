package com.cn.belrovio.utils;

import android.content.Context;

/**
 * Holds the application's Context for code that has none (App sets it at start).
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context context) {
        ContextUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }
}

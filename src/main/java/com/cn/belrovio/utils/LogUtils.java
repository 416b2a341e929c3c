/*
 * Thin wrapper over android.util.Log that stays silent unless the static enabled flag is set. Each
 * level has a one-argument overload that falls back to the shared LOG_TAG, and a two-argument
 * overload that goes through show. show splits JSON-looking text into chunks, and print then maps
 * the level onto the matching Log call.
 */
package com.cn.belrovio.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Off by default. Every public level method checks it, but show and print do not, so calling
     * show directly logs regardless.
     */
    public static boolean enabled = false;
    private static String LOG_TAG = "LOG_TAG";

    public static void v(String msg) {
        if (enabled)
            v(LOG_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (enabled)
            LogUtils.show(Log.VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        if (enabled)
            d(LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled)
            LogUtils.show(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        if (enabled)
            i(LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled)
            LogUtils.show(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        if (enabled)
            w(LOG_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled)
            LogUtils.show(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        if (enabled)
            e(LOG_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled)
            LogUtils.show(Log.ERROR, tag, msg);
    }

    /**
     * 显示log，JSON 格式化后每 4000 字截取一段输出
     *
     * @param logType log 级别 V/D/I/W/E
     * @param tag     tag
     * @param msg     msg
     */
    public static void show(int logType, String tag, String msg) {
        // Only text whose very first character is { or [ is treated as JSON; leading whitespace
        // sends it down the plain path, and a null msg throws here.
        if (msg.startsWith("{") || msg.startsWith("[")) {
            String json_txt = JsonFormatUtil.formatJson(msg.trim());
            // Chunking keeps each call under logcat's per-entry size limit, e.g. 9,500 formatted
            // characters print as 4,000, 4,000 and 1,500.
            int lineLength = 4000;
            int index = 0;
            String substring;
            while (index < json_txt.length()) {
                if (json_txt.length() <= index + lineLength) {
                    substring = json_txt.substring(index);
                } else {
                    substring = json_txt.substring(index, index + lineLength);
                }
                index += lineLength;
                print(logType, tag, substring);
            }
        } else {
            print(logType, tag, msg);
        }
    }

    /**
     * 输出日志
     *
     * @param logType
     * @param tag
     * @param msg
     */
    private static void print(int logType, String tag, String msg) {
        switch (logType) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            // Any unrecognized level is logged as verbose rather than dropped.
            default:
                Log.v(tag, msg);
                break;
        }
    }
}

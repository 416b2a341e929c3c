/*
 * Formats epoch milliseconds into several fixed Chinese-locale date patterns, parses text back to
 * milliseconds, and turns a timestamp into a day label. Every method builds a fresh
 * SimpleDateFormat, which holds mutable state, so no formatter is shared between threads or calls.
 * getDateTag compares yyyy-MM-dd strings from format2YMD to choose a relative label, and falls
 * back to getWeekPos for a weekday name. All formatting and calendar work uses the device's
 * default time zone.
 */
package com.cn.belrovio.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */

public class DateUtil {

    public static final String date_format_YYYY_MM_dd = "yyyy-MM-dd";
    public static final String date_format_MM_dd = "MM.dd";

    /**
     * The pattern may be either constant above or any other SimpleDateFormat pattern; millis is
     * boxed to a Long, which DateFormat.format accepts as a Number.
     */
    public static String format(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(millis);
    }

    /**
     * 解析日期，失败时返回 0
     *
     * @param str
     * @param pattern
     * @return
     */
    public static long parse(String str, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Stays 0 when parsing fails, so a result of 0 cannot be told apart from text that parses
        // to the epoch itself.
        long parseTime = 0;
        try {
            Date date = format.parse(str);
            parseTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parseTime;
    }

    public static String format2YearMonthDay(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static String format2YMD(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static String format2YMDHM(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        return simpleDateFormat.format(date);
    }


    public static String format2HMTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static String format2HMS(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static int getWeekPos(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar numbers Sunday as 1 and Saturday as 7; this remaps to a Monday-first range
        // 1..7, e.g. Wednesday (4) becomes 3 and Sunday (1) becomes 7.
        int startPos = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return startPos;
    }

    /**
     * 获取日期标签 今天 明天 后天 周
     *
     * @param millis
     * @return
     */
    public static String getDateTag(long millis) {
        // Comparing formatted day strings rather than raw millis makes any time on the same
        // calendar day match, e.g. both 00:01 and 23:59 today yield 今天.
        String curDayStr = DateUtil.format2YMD(millis);
        if (curDayStr.equals(DateUtil.format2YMD(System.currentTimeMillis()))) {
            return "今天";
        } else if (curDayStr.equals(DateUtil.format2YMD(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS))) {
            return "明天";
        } else if (curDayStr.equals(DateUtil.format2YMD(System.currentTimeMillis() + 2 * DateUtils.DAY_IN_MILLIS))) {
            return "后天";
        } else {
            Calendar curDateCalendar = Calendar.getInstance();
            curDateCalendar.setTimeInMillis(millis);
            String date_tag = "";
            // Any other day, past or further ahead, gets only its weekday name, so two dates seven
            // days apart receive the same label.
            int startPos = getWeekPos(millis);
            if (startPos == 1) {
                date_tag = "周一";
            } else if (startPos == 2) {
                date_tag = "周二";
            } else if (startPos == 3) {
                date_tag = "周三";
            } else if (startPos == 4) {
                date_tag = "周四";
            } else if (startPos == 5) {
                date_tag = "周五";
            } else if (startPos == 6) {
                date_tag = "周六";
            } else if (startPos == 7) {
                date_tag = "周日";
            }
            return date_tag;
        }
    }


}

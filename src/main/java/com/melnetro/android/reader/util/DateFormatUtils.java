/*
 * Turns Unix timestamps, given as decimal strings of 10 digits (seconds) or 13 digits
 * (milliseconds), into text in one of fifteen patterns. Every call formats through one shared
 * SimpleDateFormat whose pattern getDateFormat swaps in, and the callers hold the class lock
 * around that work. Bad input yields the string "0" instead of an exception. getHistoryShowTime
 * builds on getMillTimeString, choosing hour-minute for today and month-day otherwise.
 */
package com.melnetro.android.reader.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
    public static final String TAG = "DateFormatUtils";
    public static final String TIME_FORMAT_1 = "yyyy年MM月dd日 HH:mm:ss";
    public static final String TIME_FORMAT_2 = "yyyy-MM-dd   HH:mm:ss";
    public static final String TIME_FORMAT_3 = "yyyy-MM-dd";
    public static final String TIME_FORMAT_4 = "yyyy.MM.dd";
    public static final String TIME_FORMAT_5 = "yyyyMMdd";
    public static final String TIME_FORMAT_6 = "yyyyMMddHHmmss";
    public static final String TIME_FORMAT_7 = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_8 = "yyyy年MM月dd日 HH:mm";
    public static final String TIME_FORMAT_9 = "yyyy-MM-dd HH:mm";
    public static final String TIME_FORMAT_10 = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String TIME_FORMAT_11 = "HH:mm";
    public static final String TIME_FORMAT_12 = "MM月dd日 HH:mm";
    public static final String TIME_FORMAT_13 = "MM月dd日";
    public static final String TIME_FORMAT_14 = "HH:mm:ss";
    public static final String TIME_FORMAT_15 = "yyyyMMdd.HH";

    /**
     * Single formatter reused by all calls; SimpleDateFormat keeps mutable state, so it is only
     * touched inside the DateFormatUtils.class lock.
     */
    private static SimpleDateFormat sSimpleDateFormat;

    /**
     * Each constant carries the pattern string that getDateFormat applies to the shared formatter.
     */
    public enum DateFormatType {
        FORMAT_1(TIME_FORMAT_1),
        FORMAT_2(TIME_FORMAT_2),
        FORMAT_3(TIME_FORMAT_3),
        FORMAT_4(TIME_FORMAT_4),
        FORMAT_5(TIME_FORMAT_5),
        FORMAT_6(TIME_FORMAT_6),
        FORMAT_7(TIME_FORMAT_7),
        FORMAT_8(TIME_FORMAT_8),
        FORMAT_9(TIME_FORMAT_9),
        FORMAT_10(TIME_FORMAT_10),
        FORMAT_11(TIME_FORMAT_11),
        FORMAT_12(TIME_FORMAT_12),
        FORMAT_13(TIME_FORMAT_13),
        FORMAT_14(TIME_FORMAT_14),
        FORMAT_15(TIME_FORMAT_15),;

        private String type;

        DateFormatType(String type) {
            this.type = type;
        }

        public String getTypeStr() {
            return type;
        }
    }

    public static String getCurrentTimeString(DateFormatType type) {
        // Dividing by 1000 gives whole seconds, which getTimeString accepts as its 10-digit form.
        long time = System.currentTimeMillis() / 1000;
        return getTimeString(String.valueOf(time), type);
    }

    public static String getTimeString(String timestamp, DateFormatType type) {
        // Returned unchanged for empty input, "0", any length other than 10 or 13, or a string
        // that fails to parse.
        String result = "0";
        if (TextUtils.isEmpty(timestamp) || "0".equals(timestamp)) {
            return result;
        }
        // 有可能没有毫秒
        if (timestamp.length() != 10 && timestamp.length() != 13) {
            return result;
        }
        // 如果有毫秒，则只取到秒
        if (timestamp.length() == 13) {
            timestamp = timestamp.substring(0, 10);
        }

        synchronized (DateFormatUtils.class) {
            SimpleDateFormat sdf = getDateFormat(type);
            try {
                // A non-numeric string makes Long.valueOf throw, and the empty catch leaves result
                // as "0".
                long time = Long.valueOf(timestamp);
                Date date = new Date(time * 1000);
                result = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return result;
    }

    // 秒或毫秒的数字按毫秒转格式
    public static String getMillTimeString(String timestamp, DateFormatType type) {
        String result = "0";
        if (TextUtils.isEmpty(timestamp) || "0".equals(timestamp)) {
            return result;
        }
        if (timestamp.length() != 10 && timestamp.length() != 13) {
            return result;
        }
        // Appending "000" turns seconds into milliseconds, so a 10-digit and a 13-digit form of
        // the same second format identically.
        if (timestamp.length() == 10) {
            timestamp = timestamp + "000";
        }
        synchronized (DateFormatUtils.class) {
            SimpleDateFormat sdf = getDateFormat(type);
            try {
                long time = Long.valueOf(timestamp);
                Date date = new Date(time);
                result = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * One shared formatter whose pattern is replaced on every call; callers hold the
     * DateFormatUtils.class lock until format() returns, as getTimeString and getMillTimeString do.
     */
    public static synchronized SimpleDateFormat getDateFormat(DateFormatType type) {
        if (sSimpleDateFormat == null) {
            sSimpleDateFormat = new SimpleDateFormat(type.getTypeStr());
        } else {
            sSimpleDateFormat.applyPattern(type.getTypeStr());
        }
        return sSimpleDateFormat;
    }

    public static String getHistoryShowTime(String stringtime) {
        // Unlike getMillTimeString there is no length or emptiness check; a non-numeric string
        // makes Long.parseLong throw out of this method.
        if (stringtime.length() == 10) {
            stringtime = stringtime + "000";
        }
        // 和当前时间对比，同一天只显示时间如:14:23，不是
        // 同一天显示 月—日（08月18日）
        Calendar calendar = Calendar.getInstance();
        // Today's year and day-of-year are read first because setTimeInMillis below overwrites the
        // same Calendar.
        int curYear = calendar.get(Calendar.YEAR);
        int curDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(Long.parseLong(stringtime));
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        String result = "";
        // Both fields must match; comparing day-of-year alone would treat the same calendar day of
        // another year as today.
        if (curYear == year && curDay == day) {
            // 同一天,显示时间
            result = getMillTimeString(String.valueOf(stringtime), DateFormatType.FORMAT_11);
        } else {
            // 不是同一天
            result = getMillTimeString(String.valueOf(stringtime), DateFormatType.FORMAT_13);
        }

        return result;
    }
}

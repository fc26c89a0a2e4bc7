/*
 * Formats today's date and compares a string against it, both with one pattern.
 */
package com.fenrivio.liuliang.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：getDate和isToday使用同一格式
 */
public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd";

    /**
     * 今天的日期，如"2017-05-01"
     */
    public static String getDate() {
        // A fresh SimpleDateFormat per call means no formatter instance is shared between threads;
        // the device's default time zone decides which day it is.
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * date是否为今天（getDate的格式），null或空串返回false
     */
    public static boolean isToday(String date) {
        // Exact string match: a value with a time part appended, or another separator, is not
        // counted as today.
        return getDate().equals(date);
    }
}

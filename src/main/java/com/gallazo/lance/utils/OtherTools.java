/*
 * Static helpers for lenient JSON parsing, date and time formatting, and Chinese number and
 * weekday names. The JSON parsers fall back to empty containers instead of throwing. The weekday
 * table is built once, at class load, in the default locale.
 */
package com.gallazo.lance.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具
 */
public class OtherTools {

    /**周一到周日的名称，与SimpleDateFormat("EEEE")输出一致*/
    public static final String[] strWeekDay = weekDayNames();

    private static final String[] CHINESE_NUMBER = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Sets the calendar to Monday of the current week and steps one day at a time, so index 0 is
     * Monday and 6 is Sunday.
     */
    private static String[] weekDayNames() {
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return names;
    }

    /**
     * 解析json，为空或有误时返回空对象
     */
    public static JSONObject creatJson(String str) {
        try {
            // Any exception, including a null or malformed string, yields an empty object.
            return new JSONObject(str);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * 解析json数组，为空或有误时返回空数组
     */
    public static JSONArray creatJsonArr(String str) {
        try {
            return new JSONArray(str);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 毫秒值转为 时:分
     */
    public static String longToTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * 毫秒值转为 月-日 时:分
     */
    public static String longToTimes(long time) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 消息时间 年-月-日 时:分
     */
    public static String messageLongToTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 日期转为 yyyy年MM月，如 2018-05-01 为 2018年05月
     */
    public static String dataToMonth(String date) {
        // Splits on runs of non-digits; for example, "2018-05-01" gives 2018, 05 and 01, and
        // returns 2018年05月. Input with fewer than two digit groups comes back unchanged.
        String[] parts = date.split("\\D+");
        return parts.length < 2 ? date : parts[0] + "年" + parts[1] + "月";
    }

    /**
     * 数字转为中文，如 12 为 十二
     */
    public static String returnChineseNumber(int number) {
        // Handles 0 to 99 only, and other values throw; for example, 7 gives 七, 10 gives 十, 20
        // gives 二十 and 35 gives 三十五.
        if (number < 10) {
            return CHINESE_NUMBER[number];
        }
        return (number / 10 == 1 ? "" : CHINESE_NUMBER[number / 10]) + "十" + (number % 10 == 0 ? "" : CHINESE_NUMBER[number % 10]);
    }

    /**
     * 1-7 转为周一到周日的名称
     */
    public static String returnWeekDay(int weekDay) {
        // Expects 1 for Monday through 7 for Sunday; other values throw
        // ArrayIndexOutOfBoundsException.
        return strWeekDay[weekDay - 1];
    }
}

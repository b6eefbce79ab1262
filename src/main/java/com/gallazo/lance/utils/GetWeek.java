/*
 * Returns seven millisecond timestamps one day apart, starting from the day that the first entry
 * of OtherTools.strWeekDay names, within the week of the given time.
 */
package com.gallazo.lance.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取当前日期的所在周 周一到周日的毫秒值
 */

public class GetWeek {
    public static  List<Long> getWeekDayList(long date_long){
        // 声明一个集合，存储周一到周日的毫秒值
        List<Long> results = new ArrayList<Long>();

        // 定义一个SimpleDateFormat，格式是 星期
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        // 获取星期字符串
        String weekStr = dateFormat.format(new Date(date_long));
        int week=0;
        // 遍历字符串数组，根据对应位置，得到当前日期处于当前周的位置
        for(int i=0;i<OtherTools.strWeekDay.length;i++){
            if(weekStr.equals(OtherTools.strWeekDay[i])){
                week=i+1;
            }
        }

        // The index comes from matching the locale-formatted weekday name against
        // OtherTools.strWeekDay. A match at index 2 gives week 3 and steps back 172,800,000 ms;
        // with no match week stays 0 and the start lands one day after date_long.
        long monDay = date_long-(week-1)*86400000;
        for(int i=0;i<7;i++){
            results.add(monDay+i*86400000);
        }
        return results;
    }
}

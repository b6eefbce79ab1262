/*
 * Holds four strings, lesson, howweek, week and date, which are set together by the constructor
 * and printed by toString.
 */
package com.gallazo.lance.bean;

public class TruantStatisBean {

    /**replace_attendance*/
    public String lesson;
    /**replace_howweek*/
    public String howweek;
    /**replace_week*/
    public String week;
    /**replace_time  ---- backTime*/
    public String date;

    @Override
    public String toString() {
        return "TruantStatisBean{" +
                "lesson='" + lesson + '\'' +
                ", howweek='" + howweek + '\'' +
                ", week='" + week + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    /**
     * Arguments are stored in the order lesson, howweek, week, date; since all four are String,
     * swapping two of them at a call site compiles without error.
     */
    public TruantStatisBean(String lesson, String howweek, String week, String date) {
        this.lesson = lesson;
        this.howweek = howweek;
        this.week = week;
        this.date = date;
    }
}

/*
 * Carries a student's profile and face-attendance data, filled in different subsets by three
 * constructors. The first sets name, gender, number, major and the face-attendance count. The
 * second sets university, college, year and hometown instead of a count, and the third also sets
 * id. Fields a constructor skips keep Java defaults (0, false, null), and date is set by none of
 * them. bitmap is transient, so it is left out of serialization and is null in a deserialized
 * copy.
 */
package com.gallazo.lance.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * desc: 学生信息bean
 */

public class StudentBean implements Serializable {

    /**id*/
    public int id;
    /**姓名*/
    public String name;
    /**学号*/
    public String number;
    /**专业*/
    public String major;
    /**备注：用于考勤时间*/
    public String date;
    /**性别*/
    public boolean isMan;
    /**考勤：用于人脸考勤图片*/
    public transient Bitmap bitmap;
    /**人脸：用于人脸考勤次数*/
    public int times;

    /**大学名称：University*/
    public String university;
    /**学院：college*/
    public String college;
    /**入学年份：year*/
    public int year;
    /**家乡*/
    public String hometown;

    /**
     * Leaves id, university, college, year and hometown at 0 or null.
     */
    public StudentBean(String name, boolean isMan, String number, String major, int times) {
        this.name = name;
        this.isMan = isMan;
        this.number = number;
        this.major = major;
        this.times = times;
    }

    /**
     * Both id and times stay 0 with this constructor.
     */
    public StudentBean(String name, boolean isMan, String number, String major, String university, String college, int year, String hometown) {
        this.name = name;
        this.number = number;
        this.major = major;
        this.isMan = isMan;
        this.university = university;
        this.college = college;
        this.year = year;
        this.hometown = hometown;
    }

    /**
     * Same as the previous constructor except that it also sets id; times stays 0.
     */
    public StudentBean(int id, String name, boolean isMan, String number, String major, String university, String college, int year, String hometown) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.major = major;
        this.isMan = isMan;
        this.university = university;
        this.college = college;
        this.year = year;
        this.hometown = hometown;
    }

    /**
     * Prints bitmap through its own toString, which shows null after deserialization.
     */
    @Override
    public String toString() {
        return "StudentBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", major='" + major + '\'' +
                ", date='" + date + '\'' +
                ", isMan=" + isMan +
                ", bitmap=" + bitmap +
                ", times=" + times +
                ", university='" + university + '\'' +
                ", college='" + college + '\'' +
                ", year=" + year +
                ", hometown='" + hometown + '\'' +
                '}';
    }
}

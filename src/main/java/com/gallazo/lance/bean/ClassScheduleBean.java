/*
 * Describes one scheduled class: date, course, room, weekday, first and last section, teacher,
 * current week, attendance type and singleOrDouble, which is 0 unless set. It implements
 * Serializable, so an instance can be placed in an Intent or Bundle extra.
 */
package com.gallazo.lance.bean;

import java.io.Serializable;

/**
 * desc: 上课日程实体类
 */

public class ClassScheduleBean implements Serializable{
    /**
     * 日程
     */
    public long date;
    public int id;
    /**
     * 课程名字
     */
    public String name;
    /**
     * 教室名字
     */
    public String classRoomName;
    /**
     * 星期几
     */
    public String week;
    /**
     * 开始节数
     */
    public int sectionBegin;
    /**
     * 结束节数
     */
    public int sectionEnd;
    /**
     * 老师名字
     */
    public String teacherName;
    /**
     * 老师id
     */
    public int teacherId;
    /**
     * 第几周
     */
    public int currWeek;
    /**
     * 考勤类别
     */
    public String attendanceType;
    /**
     * 单双周
     */
    public int singleOrDouble = 0;

    /**
     * Builds a one-line dump of all twelve fields in declaration order.
     */
    @Override
    public String toString() {
        return "ClassScheduleBean{" +
                "date='" + date + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", classRoomName='" + classRoomName + '\'' +
                ", week='" + week + '\'' +
                ", sectionBegin=" + sectionBegin +
                ", sectionEnd=" + sectionEnd +
                ", teacherName='" + teacherName + '\'' +
                ", teacherId=" + teacherId +
                ", currWeek='" + currWeek + '\'' +
                ", attendanceType='" + attendanceType + '\'' +
                ", singleOrDouble=" + singleOrDouble +
                '}';
    }
}

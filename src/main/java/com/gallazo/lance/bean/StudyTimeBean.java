/*
 * Holds a name, school, time text and gender flag for one study-time entry, all set by the
 * constructor.
 */
package com.gallazo.lance.bean;

public class StudyTimeBean {

    public String name;
    public String school;
    public String time;
    public boolean isMan;

    public StudyTimeBean(String name, String school, String time, boolean isMan) {
        this.name = name;
        this.school = school;
        this.time = time;
        this.isMan = isMan;
    }
}

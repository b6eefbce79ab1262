/*
 * Describes one study-room booking: id, name, size, user count, and booking start and end. All are
 * kept as strings exactly as passed to the constructor. It implements Serializable, so it can be
 * passed between screens in extras.
 */
package com.gallazo.lance.bean;

import java.io.Serializable;

/**
 * desc: 自习室预定实体类
 */

public class RoomBean implements Serializable{

    /**roomId*/
    public String id;
    /**自习室名称*/
    public String room_name;
    /**自习室人数*/
    public String room_size;
    /**自习室使用人数*/
    public String room_user;
    /**预约开始时间*/
    public String room_start;
    /**预约结束时间*/
    public String room_end;

    @Override
    public String toString() {
        return "RoomBean{" +
                "id='" + id + '\'' +
                ", room_name='" + room_name + '\'' +
                ", room_size='" + room_size + '\'' +
                ", room_user='" + room_user + '\'' +
                ", room_start='" + room_start + '\'' +
                ", room_end='" + room_end + '\'' +
                '}';
    }

    /**
     * Performs no conversion or checks: numeric and time values stay as the given text, and null
     * arguments are stored as null.
     */
    public RoomBean(String id, String room_name, String room_size, String room_user, String room_start, String room_end) {
        this.id = id;
        this.room_name = room_name;
        this.room_size = room_size;
        this.room_user = room_user;
        this.room_start = room_start;
        this.room_end = room_end;
    }
}

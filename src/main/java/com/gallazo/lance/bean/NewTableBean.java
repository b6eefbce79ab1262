/*
 * Models one study-room table, holding its number and the list of its seats; each seat carries a
 * name and a status string.
 */
package com.gallazo.lance.bean;

import java.util.List;

/**
 * desc: 自习室桌子
 */

public class NewTableBean {

    /**
     * 桌号
     */
    public int number;

    public List<NewSeatBean> mSeats;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Requires mSeats to be non-null. Each seat is followed by "-", so two seats print as
        // "NewSeatBean{…}-NewSeatBean{…}-".
        for(int i = 0; i < mSeats.size(); i++) {
            buffer.append(mSeats.get(i).toString()).append("-");
        }
        return "NewTableBean{" +
                "number=" + number +
                ", mSeats=" + buffer.toString() +
                '}';
    }

    public static class NewSeatBean {
        /**
         * 座位名称
         */
        public String number;
        /**
         * 座位状态
         */
        public String status;

        @Override
        public String toString() {
            return "NewSeatBean{" +
                    "number='" + number + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}

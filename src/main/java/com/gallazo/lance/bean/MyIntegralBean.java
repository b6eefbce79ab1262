/*
 * Pairs a date string with a list of IntegralLogs entries, each holding a creation date and a
 * remark text.
 */
package com.gallazo.lance.bean;

import java.util.List;

/**
 * desc: 我的积分
 */

public class MyIntegralBean {

    public String date;

    public List<IntegralLogs> datas;

    public class IntegralLogs {
        /**
         * 创建的日期
         */
        public String createdDate;
        /**
         * 业务内容
         */
        public String remark;
    }
}

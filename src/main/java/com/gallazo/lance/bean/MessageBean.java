/*
 * Holds one message: its ids, title, content, numeric time and read flag, all set by the
 * constructor, plus isSelect for marking it while the list is being managed. Serializable lets it
 * travel in Intent extras.
 */
package com.gallazo.lance.bean;

import java.io.Serializable;

/**
 * desc: 消息实体类
 */

public class MessageBean implements Serializable{

    public String id;
    public String businessId;
    public String title;
    public String content;
    public long time;
    public boolean isReaded;

    /**
     * isSelect is not a parameter, so every new message starts unselected (false).
     */
    public MessageBean(String id, String businessId, String title, String content, long time, boolean isReaded) {
        this.id = id;
        this.businessId = businessId;
        this.title = title;
        this.content = content;
        this.time = time;
        this.isReaded = isReaded;
    }

    /**管理时用到*/
    public boolean isSelect;

    @Override
    public String toString() {
        return "MessageBean{" +
                "id='" + id + '\'' +
                ", businessId='" + businessId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", isReaded=" + isReaded +
                ", isSelect=" + isSelect +
                '}';
    }
}

/*
 * Holds one banner entry, the image address to display and the link it points to, both set by the
 * constructor.
 */
package com.gallazo.lance.bean;

/**
 * desc: banner图
 */

public class BannerBean {

    /**
     * 图片地址
     */
    public String imgUrl;

    /**
     * 链接地址
     */
    public String url;

    public BannerBean(String imgUrl, String url) {
        this.imgUrl = imgUrl;
        this.url = url;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

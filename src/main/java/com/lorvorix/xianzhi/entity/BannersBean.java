/*
 * Banner data with write-only id and title (only setters exist) and readable op, picture, web
 * address and detail fields, all starting as empty strings.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 首页轮播广告；点击时作为 EventBus 事件发出。op 为 "WEB" 时打开 webUrl，否则 opDetail 为活动 id。
 */
public class BannersBean {
    private String id = "";
    private String title = "";
    /**
     * The default "" is not "WEB", so an unset banner falls into the branch where opDetail is
     * treated as an activity id.
     */
    private String op = "";
    private String picUrl = "";
    private String webUrl = "";
    private String opDetail = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getOpDetail() {
        return opDetail;
    }

    public void setOpDetail(String opDetail) {
        this.opDetail = opDetail;
    }
}

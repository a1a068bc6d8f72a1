/*
 * A plain holder for one system message's display fields and its click action. It stores values
 * only and interprets none of them, so what an op string means is decided by whatever reads the
 * bean.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 系统消息内容；time 为秒级时间戳，op/opId 为点击后的操作码和对象 id。
 */
public class MessageBean {
    private String title = "";
    /**
     * Seconds in an int; multiply by 1000L before building a Date or comparing with
     * System.currentTimeMillis(), or the product overflows.
     */
    private int time = 0;
    private String content = "";
    private String picUrl = "";
    private String subTitle = "";
    private String op = "";
    /**
     * Label text for the action; empty until set, and independent of whether op itself is set.
     */
    private String opName = "";
    private String opId = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }
}

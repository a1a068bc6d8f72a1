/*
 * Pairs a report reason's id with the text ComplainAdapter shows in each row; both start as empty
 * strings.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 举报/投诉类型
 */
public class ComplainBean {
    private String id = "";
    private String reason = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}

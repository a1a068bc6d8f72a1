/*
 * Pairs a target user id with a MessageBean payload; toUserId defaults to an empty string while
 * content defaults to null, so an unset id reads as empty text but an unset content reads as null.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.MessageBean;

public class ApiMessageBean {
    String toUserId = "";
    MessageBean content;

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public MessageBean getContent() {
        return content;
    }

    public void setContent(MessageBean content) {
        this.content = content;
    }
}

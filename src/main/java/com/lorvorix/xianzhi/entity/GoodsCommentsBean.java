/*
 * A serializable value object for one comment or reply on an item. Every field starts non-null, as
 * empty strings and a zero time, so a new bean can be read without null checks.
 */
package com.lorvorix.xianzhi.entity;

import java.io.Serializable;

/**
 * 物品评论（或回复）；createdAt 为秒级时间戳。
 */
public class GoodsCommentsBean implements Serializable {
    private String id = "";
    private String userId = "";
    private String content = "";
    /**
     * Held in an int and zero until set; multiply by 1000L before comparing it with
     * System.currentTimeMillis().
     */
    private int createdAt = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }
}

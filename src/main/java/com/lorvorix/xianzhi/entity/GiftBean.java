/*
 * Holds only a gift id string, empty until set, with one getter and one setter.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 申请时附赠的礼物，id "1"/"2"/"3" 为礼物等级。
 */
public class GiftBean {
    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

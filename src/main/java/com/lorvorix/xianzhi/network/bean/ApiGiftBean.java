/*
 * Response data for a gift list together with a usable count. Default values keep reads free of
 * null until a setter replaces them.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.GiftsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选礼物列表和可用糖果数；gifts 初始为空列表。
 */
public class ApiGiftBean {
    private int usable = 0;
    /**
     * Starts as an empty list so callers can iterate before any data is set. setGifts may still
     * replace it with null.
     */
    private List<GiftsBean> gifts = new ArrayList<>();

    public int getUsable() {
        return usable;
    }

    public void setUsable(int usable) {
        this.usable = usable;
    }

    public List<GiftsBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftsBean> gifts) {
        this.gifts = gifts;
    }
}

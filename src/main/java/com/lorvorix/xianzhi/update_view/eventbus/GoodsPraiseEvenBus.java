/*
 * Marker event with no fields or getters, so subscribers react only to its arrival.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 物品点赞状态改变
 */
public class GoodsPraiseEvenBus {

    public GoodsPraiseEvenBus(String id) {
    }
}

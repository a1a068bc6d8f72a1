package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 物品点赞状态改变
 */
public class GoodsPraiseEvenBus {
    String id;

    public GoodsPraiseEvenBus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

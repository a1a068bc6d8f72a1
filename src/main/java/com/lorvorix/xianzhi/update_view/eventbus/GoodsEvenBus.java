/*
 * Event carrying the id of the goods whose detail page should open.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 打开物品详情
 */
public class GoodsEvenBus {
    String id;

    public GoodsEvenBus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

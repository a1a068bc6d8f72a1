/*
 * Event for the picture viewer. position indexes the comma-separated pics; with "a,b,c" and
 * position 1 the viewer starts at b.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 预览物品图片；pics 为逗号连接的全部图片地址，position 为当前一张
 */
public class GoodsPicEvenBus {
    String pics;
    int position;

    public GoodsPicEvenBus(String pics, int position) {
        this.pics = pics;
        this.position = position;
    }

    public String getPics() {
        return pics;
    }

    public int getPosition() {
        return position;
    }
}

/*
 * Event carrying the integer type of the message list to open.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 打开某一类消息列表
 */
public class MessageTypeEvenBus {
    int type;

    public MessageTypeEvenBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

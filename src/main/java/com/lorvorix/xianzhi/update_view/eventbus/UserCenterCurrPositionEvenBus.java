/*
 * Event carrying the index of the tab now shown in the personal center.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 个人中心当前的页签
 */
public class UserCenterCurrPositionEvenBus {
    int position;

    public UserCenterCurrPositionEvenBus(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

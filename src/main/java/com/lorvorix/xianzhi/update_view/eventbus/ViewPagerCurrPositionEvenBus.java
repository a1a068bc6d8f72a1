/*
 * Event carrying the index of the tab now shown on the home pager.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 首页当前的页签
 */
public class ViewPagerCurrPositionEvenBus {
    int position;

    public ViewPagerCurrPositionEvenBus(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

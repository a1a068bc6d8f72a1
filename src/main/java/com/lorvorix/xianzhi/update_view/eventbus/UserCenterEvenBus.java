/*
 * Event carrying the id of the user whose personal center should open.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 打开用户的个人中心
 */
public class UserCenterEvenBus {
    String id;

    public UserCenterEvenBus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

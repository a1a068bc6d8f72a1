/*
 * Event carrying the id of a conversation user whose profile data must be fetched.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 会话中的用户，需要取用户信息
 */
public class MessageUserEvenBus {
    String userId;

    public MessageUserEvenBus(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}

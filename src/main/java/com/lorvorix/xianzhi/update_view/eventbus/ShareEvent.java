/*
 * Event passed between components that carries a type code from the constants below, an unread
 * count and an optional RYSendInfo. The constructor sets only the type, and callers assign the
 * other public fields directly.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

import com.lorvorix.xianzhi.entity.RYSendInfo;

public class ShareEvent {

    /**
     * 更改的
     */
    public RYSendInfo rySendInfo = null;

    public static final int EVENT_TYPE_RECIEVE_PRAISE = 9;  //  别人赞了我的动态
    public static final int EVENT_TYPE_RECIEVE_COMMENT = 10; // 别人给我的动态点评论
    public static final int EVENT_TYPE_NEW_MSG_COME = 18; // 融云 ，收到新消息
    public static final int EVENT_TYPE_UN_READ_MSG_CHANGED = 19; // 融云 ，未读消息更新
    public static final int EVENT_TYPE_MSG_CLEAR_FINISH = 22; // 融云  -- 清空会话列表所有消息成功
    public static final int EVENT_TYPE_RY_CONNECT_SUCESS = 23; // 融云连接成功
    public static final int EVENT_TYPE_RYINFO = 29;// 用户更改融云信息
    public int event_type = 0;
    /**
     * Stays 0 unless the code posting the event sets it.
     */
    public int unReadNum = 0;

    public ShareEvent(int eventType) {
        event_type = eventType;
    }

}

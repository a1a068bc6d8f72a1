/*
 * Event object that carries a parse path and a target id; the constructor sets both, and the
 * getters and setters read or replace them, with empty strings as defaults.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

// 打开会话列表
public class ConversationEvenBus {
    String parsePath = "";
    String mTargetId = "";

    public ConversationEvenBus(String parsePath, String mTargetId) {
        this.parsePath = parsePath;
        this.mTargetId = mTargetId;
    }

    public String getParsePath() {
        return parsePath;
    }

    public void setParsePath(String parsePath) {
        this.parsePath = parsePath;
    }

    public String getmTargetId() {
        return mTargetId;
    }

    public void setmTargetId(String mTargetId) {
        this.mTargetId = mTargetId;
    }
}

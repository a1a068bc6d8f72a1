/*
 * Extends GoodsCommentsBean with two UserInfoBean references, user and replyUser, and is
 * Serializable, so both nested objects must be serializable too for the whole object to serialize.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.GoodsCommentsBean;
import com.lorvorix.xianzhi.entity.UserInfoBean;

import java.io.Serializable;

public class ApiGoodsCommentsRepliesBean extends GoodsCommentsBean implements Serializable {
    /**
     * Starts as an empty UserInfoBean, so getUser returns non-null unless setUser is given null;
     * replyUser below works the same way.
     */
    UserInfoBean user = new UserInfoBean();
    UserInfoBean replyUser = new UserInfoBean();

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public UserInfoBean getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserInfoBean replyUser) {
        this.replyUser = replyUser;
    }
}

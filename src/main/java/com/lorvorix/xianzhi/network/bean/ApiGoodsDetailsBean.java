/*
 * Adds two user references, user and toUser, to the GoodsBean fields; unlike the list bean, both
 * start null, so readers must check them before use.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.GoodsBean;
import com.lorvorix.xianzhi.entity.UserInfoBean;

public class ApiGoodsDetailsBean extends GoodsBean {
    UserInfoBean toUser;
    UserInfoBean user;

    public UserInfoBean getToUser() {
        return toUser;
    }

    public void setToUser(UserInfoBean toUser) {
        this.toUser = toUser;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }
}

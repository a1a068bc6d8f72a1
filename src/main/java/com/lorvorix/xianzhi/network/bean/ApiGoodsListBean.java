/*
 * Adds one user reference to GoodsBean; it starts as an empty UserInfoBean, so getUser is non-null
 * unless setUser(null) is called.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.GoodsBean;
import com.lorvorix.xianzhi.entity.UserInfoBean;

public class ApiGoodsListBean extends GoodsBean {
    UserInfoBean user = new UserInfoBean();

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }
}

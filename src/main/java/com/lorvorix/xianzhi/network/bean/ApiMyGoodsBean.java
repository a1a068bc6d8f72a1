/*
 * Extends MyGoodsBean with a nested GoodsBean and an owner UserInfoBean; both start null and
 * change only through their setters, so callers must null-check them before reading.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.GoodsBean;
import com.lorvorix.xianzhi.entity.MyGoodsBean;
import com.lorvorix.xianzhi.entity.UserInfoBean;

public class ApiMyGoodsBean extends MyGoodsBean {
    GoodsBean goods;
    UserInfoBean owner;

    public GoodsBean getGoods() {
        return goods;
    }

    public void setGoods(GoodsBean goods) {
        this.goods = goods;
    }

    public UserInfoBean getOwner() {
        return owner;
    }

    public void setOwner(UserInfoBean owner) {
        this.owner = owner;
    }

}

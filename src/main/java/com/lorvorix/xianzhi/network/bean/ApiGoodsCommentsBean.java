/*
 * One goods comment with its author, a reply total and the replies loaded so far. It extends
 * GoodsCommentsBean and is Serializable, so it can travel in a Bundle or be stored whole.
 */
package com.lorvorix.xianzhi.network.bean;

import com.lorvorix.xianzhi.entity.GoodsCommentsBean;
import com.lorvorix.xianzhi.entity.UserInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 物品的一条评论，带评论人、回复总数和回复列表；user 与 replies 初始为空对象/空列表。
 */
public class ApiGoodsCommentsBean extends GoodsCommentsBean implements Serializable {
    private String goodsId = "";
    private UserInfoBean user = new UserInfoBean();
    /**
     * The reply total is kept separately from replies.size(), so it can count more replies than
     * the list holds.
     */
    private int total = 0;
    private List<ApiGoodsCommentsRepliesBean> replies = new ArrayList<>();

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ApiGoodsCommentsRepliesBean> getReplies() {
        return replies;
    }

    public void setReplies(List<ApiGoodsCommentsRepliesBean> replies) {
        this.replies = replies;
    }
}

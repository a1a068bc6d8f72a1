/*
 * A plain holder for one of the user's application records. It pairs the record id with the item
 * id and carries the status code, the creation time, the gift text and two int flags that gate the
 * record's actions.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 我的一条申请记录：id 为申请记录 id，goodsId 为物品 id。
 * status: 1 申请中, 2 失败, 3 已成功, 4 已收到；canCancel/canGobackon 为 1 时可取消/可追回。
 */
public class MyGoodsBean {
    private String id = "";
    private String goodsId = "";
    /**
     * The default 0 lies outside the 1–4 states, so a bean whose status was never set matches none
     * of them.
     */
    private int status = 0;
    private int createdAt = 0;
    private String gift = "";
    /**
     * These flags are ints, not booleans: test them with == 1, because the default 0 means the
     * action is not offered.
     */
    private int canCancel = 0;
    private int canGobackon = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public int getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(int canCancel) {
        this.canCancel = canCancel;
    }

    public int getCanGobackon() {
        return canGobackon;
    }

    public void setCanGobackon(int canGobackon) {
        this.canGobackon = canGobackon;
    }
}

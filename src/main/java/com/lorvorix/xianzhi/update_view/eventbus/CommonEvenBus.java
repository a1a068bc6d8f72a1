/*
 * Generic event carrying an operation code and an optional target id. getId and getGoodsId read
 * the same field, which is "" until setGoodsId is called.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 通用跳转，op 为操作码（如 "B01"、"C02"、"E04-02"），goodsId 为操作对象（B02-01 时是专题，按 getId 读取）
 */
public class CommonEvenBus {
    String op;
    String goodsId = "";

    public CommonEvenBus(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }

    public String getId() {
        return goodsId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}

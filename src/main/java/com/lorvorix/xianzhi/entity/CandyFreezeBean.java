/*
 * Holds one frozen-candy record as mutable fields with paired getters and setters and no logic;
 * nothing here checks or links the values.
 */
package com.lorvorix.xianzhi.entity;

public class CandyFreezeBean {
    /**
     * String fields start as empty strings, so a bean that never receives them returns "" rather
     * than null; passing null to a setter replaces that default.
     */
    String condition = "";

    String buttonName = "";

    String op = "";

    String description = "";

    int unfreezeCondition = 0;

    /**
     * Starts at 0, like the other counts, so a bean that never receives this field reports no
     * frozen candy.
     */
    int frozenCandy = 0;

    /**
     * Stored as a plain int; no unit or conversion is applied here, so callers must know the scale
     * of the number they pass.
     */
    int createdAt = 0;

    String goodsId = "";

    String mainPic = "";

    /**
     * Unlike the other fields this has no initializer, but Java still defaults it to 0, so it
     * behaves the same when unset.
     */
    int toUserId;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUnfreezeCondition() {
        return unfreezeCondition;
    }

    public void setUnfreezeCondition(int unfreezeCondition) {
        this.unfreezeCondition = unfreezeCondition;
    }

    public int getFrozenCandy() {
        return frozenCandy;
    }

    public void setFrozenCandy(int frozenCandy) {
        this.frozenCandy = frozenCandy;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }
}

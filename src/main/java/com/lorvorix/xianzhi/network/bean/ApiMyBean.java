/*
 * Holds seven int counters and two strings as plain getter and setter pairs with no logic or
 * cross-field checks. Every field defaults to 0 or an empty string, so an instance whose setters
 * were never called reads as zero or empty text rather than null.
 */
package com.lorvorix.xianzhi.network.bean;

public class ApiMyBean {
    /**
     * Stored as int like every counter here, so no fractional value can be held and each field is
     * limited to the 32-bit signed range.
     */
    int usable = 0;
    int historyAmount = 0;
    int frozen = 0;
    int applyCount = 0;
    int praiseCount = 0;
    int goodsCount = 0;
    int goodsSendOutCount = 0;
    String name = "";
    String faceUrl = "";

    public int getUsable() {
        return usable;
    }

    public void setUsable(int usable) {
        this.usable = usable;
    }

    public int getHistoryAmount() {
        return historyAmount;
    }

    public void setHistoryAmount(int historyAmount) {
        this.historyAmount = historyAmount;
    }

    public int getFrozen() {
        return frozen;
    }

    public void setFrozen(int frozen) {
        this.frozen = frozen;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getGoodsSendOutCount() {
        return goodsSendOutCount;
    }

    public void setGoodsSendOutCount(int goodsSendOutCount) {
        this.goodsSendOutCount = goodsSendOutCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}

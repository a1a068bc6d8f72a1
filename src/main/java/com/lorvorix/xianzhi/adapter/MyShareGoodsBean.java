/*
 * Mutable bean whose fields all start non-null: empty strings, zeros and a fresh UserInfoBean.
 * Every getter and setter reads or writes one field with no checks, so the non-null defaults hold
 * only until a setter stores null.
 */
package com.lorvorix.xianzhi.adapter;

import com.lorvorix.xianzhi.entity.UserInfoBean;

/**
 * 我发布的物品（赠送/下架列表）。
 * status 1-4 同 GoodsBean（5 不显示标签）；offAt 为下架时间（秒）；offType: 1 自己下架, 2 审核失败, 3 被举报, 4 纠纷, 5 超时。
 * toUserInfo 初始为空对象。
 */
public class MyShareGoodsBean {
    private String id = "";
    private String title = "";
    private String description = "";
    private String pics = "";
    private String mainPic = "";
    /**
     * publishTime is kept as an int while offAt is a String, so the two times need different
     * handling when compared or formatted.
     */
    private int publishTime = 0;
    /**
     * The default 0 is none of the codes 1-5, so a bean whose status was never set matches no
     * listed state.
     */
    private int status = 0;
    private int applyCount = 0;
    /**
     * Starts as an empty UserInfoBean; getToUserInfo returns null only after setToUserInfo(null).
     */
    private UserInfoBean toUserInfo = new UserInfoBean();
    private String offAt = "";
    /**
     * The default 0 is none of the off-shelf codes 1-5 listed above.
     */
    private int offType = 0;
    private String offReason = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public int getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(int publishTime) {
        this.publishTime = publishTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public UserInfoBean getToUserInfo() {
        return toUserInfo;
    }

    public void setToUserInfo(UserInfoBean toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    public String getOffAt() {
        return offAt;
    }

    public void setOffAt(String offAt) {
        this.offAt = offAt;
    }

    public int getOffType() {
        return offType;
    }

    public void setOffType(int offType) {
        this.offType = offType;
    }

    public String getOffReason() {
        return offReason;
    }

    public void setOffReason(String offReason) {
        this.offReason = offReason;
    }
}

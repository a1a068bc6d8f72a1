/*
 * Mutable holder for one item: text fields, pictures, a web address, the three-level region,
 * category, two status codes, three counters, two booleans and a share type. Each field starts at
 * "", 0 or false, and each getter returns the stored value unchanged. Callers therefore decode
 * status, opStatus and shareType themselves, using the codes listed above.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 物品。
 * status: 1 待赠送, 2 待送出, 3 待收取, 4 已完成；opStatus 3 为已下架；shareType 1 为快递，其他为当面交易。
 * pics 为逗号连接的图片地址。
 */
public class GoodsBean {
    private String id = "";
    private String title = "";
    private String description = "";
    /**
     * Stored as a single string, so no single address may contain a comma; ImagePagerActivity
     * splits on commas and drops blank pieces.
     */
    private String pics = "";
    /**
     * Kept apart from pics, and nothing here requires it to be one of those addresses.
     */
    private String mainPic = "";
    private String webUrl = "";
    private String province = "";
    private String city = "";
    private String county = "";
    private String category = "";
    /**
     * The default 0 is none of the codes 1-4, so an item never given a status matches no stage.
     */
    private int status = 0;
    /**
     * The default 0 is not 3, so an unset item reads as still on the shelf.
     */
    private int opStatus = 0;
    private int applyCount = 0;
    private int msgCount = 0;
    /**
     * The counters change only through setters, so a local praise toggle must update both
     * hasPraise and praiseCount to stay consistent.
     */
    private int praiseCount = 0;
    private boolean hasPraise = false;
    private boolean hasApply = false;
    /**
     * Because every value other than 1 means face-to-face, the default 0 reads as a face-to-face
     * handover.
     */
    private int shareType = 0;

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

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(int opStatus) {
        this.opStatus = opStatus;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public boolean getHasApply() {
        return hasApply;
    }

    public void setHasApply(boolean hasApply) {
        this.hasApply = hasApply;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}

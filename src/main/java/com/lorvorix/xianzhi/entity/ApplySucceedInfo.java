/*
 * Carries the winning applicant's name, phone and three-level region (with no street field),
 * together with two share-type codes and a candy count. All are plain fields that start at "" or 0
 * and are accessed through unchecked getter and setter pairs.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 申请成功者的收货信息及发货可得的糖果数
 */
public class ApplySucceedInfo {
    private String name = "";
    private String phone = "";
    private String province = "";
    private String city = "";
    private String county = "";
    /**
     * The two type codes are separate ints, so nothing here stops both from being non-zero at
     * once.
     */
    private int shareExpressType = 0;
    private int shareFaceType = 0;
    /**
     * Defaults to 0, so an instance never filled in shows zero candies.
     */
    private int candyCount = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public int getShareExpressType() {
        return shareExpressType;
    }

    public void setShareExpressType(int shareExpressType) {
        this.shareExpressType = shareExpressType;
    }

    public int getShareFaceType() {
        return shareFaceType;
    }

    public void setShareFaceType(int shareFaceType) {
        this.shareFaceType = shareFaceType;
    }

    public int getCandyCount() {
        return candyCount;
    }

    public void setCandyCount(int candyCount) {
        this.candyCount = candyCount;
    }
}

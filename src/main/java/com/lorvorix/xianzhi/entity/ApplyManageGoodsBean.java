/*
 * Holds one application as plain fields: the applicant (userId plus a nested UserInfoBean), the
 * attached GiftBean, the delivery name and phone, the three-level region and street address, the
 * stated reason, and two ints. Accessors neither copy nor validate, so a getter hands back the
 * same nested object the bean holds, and changes made through it show through.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 物品的一条申请（管理申请列表）。
 * status: 0 已取消, 1 申请中, 2 失败, 3/4 已成功；user 与 gift 初始为空对象，不会为 null（除非设置为 null）。
 */
public class ApplyManageGoodsBean {
    /**
     * userId and user are set independently; nothing here makes them agree.
     */
    private String userId = "";
    private UserInfoBean user = new UserInfoBean();
    private GiftBean gift = new GiftBean();
    private String name = "";
    private String phone = "";
    private String province = "";
    private String city = "";
    private String county = "";
    private String address = "";
    private String reason = "";
    private int choseHimGetCandy = 0;
    /**
     * The default 0 is also the cancelled code listed above, so a bean whose status was never set
     * reads as cancelled.
     */
    private int status = 0;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getChoseHimGetCandy() {
        return choseHimGetCandy;
    }

    public void setChoseHimGetCandy(int choseHimGetCandy) {
        this.choseHimGetCandy = choseHimGetCandy;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

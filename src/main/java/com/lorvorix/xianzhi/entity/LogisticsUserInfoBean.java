/*
 * Carries a shipment's recipient, with a name, a phone and an address split into province, city,
 * county and street line, together with the courier's display name. It only holds values and
 * validates none of them, and every field starts as an empty string.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 物流的收货人信息和快递公司
 */
public class LogisticsUserInfoBean {
    private String name = "";
    private String phone = "";
    /**
     * The address is kept in four parts; joining them for display is left to the caller, and
     * nothing here checks that they agree.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String address = "";
    /**
     * Only the company's name is held here, not its code as in LogisticsCompanyBean.
     */
    private String companyName = "";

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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}

/*
 * Serializable, so a whole address can be saved and restored as one object. All eleven fields
 * start at an empty string or zero, and each accessor pair reads or writes one field without
 * checks.
 */
package com.lorvorix.xianzhi.entity;

import java.io.Serializable;

/**
 * 收货地址；也作为发布物品时选择的城市保存在本地（SaveObjectUtils）。
 * df 为 1 表示默认地址，id 为空表示新地址。
 */
public class AddressesBean implements Serializable {
    private String id = "";
    private String name = "";
    private String phone = "";
    private String province = "";
    private String city = "";
    private String county = "";
    private String address = "";
    /**
     * Region names and region ids are stored in separate fields and nothing here keeps them in
     * step, so changing a city name also needs setCityId.
     */
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";
    /**
     * The default 0 means a new instance is not the default address until df is set to 1.
     */
    private int df = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public int getDf() {
        return df;
    }

    public void setDf(int df) {
        this.df = df;
    }
}

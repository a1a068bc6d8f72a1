/*
 * Pairs a courier company's code with its display name; unlike the item beans, this class does not
 * implement Serializable.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 快递公司
 */
public class LogisticsCompanyBean {
    /**
     * Empty until set; both setters store null as given.
     */
    private String companyCode = "";
    private String companyName = "";

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}

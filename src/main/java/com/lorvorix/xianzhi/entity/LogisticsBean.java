/*
 * One step of a shipment's tracking trail: the station text and the time, both kept as plain
 * strings.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 物流轨迹中的一条
 */
public class LogisticsBean {
    private String acceptStation = "";
    /**
     * Stored as text, so no time parsing or time-zone handling happens here.
     */
    private String acceptTime = "";

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }
}

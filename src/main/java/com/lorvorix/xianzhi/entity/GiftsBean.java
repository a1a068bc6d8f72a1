/*
 * Describes one gift choice by picture address, name and an int candy amount; the strings start
 * empty and the amount starts at zero.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 可选的礼物
 */
public class GiftsBean {
    private String pic = "";
    private String name = "";
    private int candy = 0;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCandy() {
        return candy;
    }

    public void setCandy(int candy) {
        this.candy = candy;
    }
}

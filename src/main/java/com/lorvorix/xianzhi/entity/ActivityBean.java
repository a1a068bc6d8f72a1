/*
 * Plain holder for an activity's id, title, picture and description; every field starts as an
 * empty string, so getters return "" rather than null until a setter stores null.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 活动
 */
public class ActivityBean {
    private String id = "";
    private String title = "";
    private String pic = "";
    private String description = "";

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

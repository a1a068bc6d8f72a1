/*
 * A serializable value object for one item category: an id, a display title, an English title and
 * a picture reference, each starting as an empty string.
 */
package com.lorvorix.xianzhi.entity;

import java.io.Serializable;

/**
 * 物品分类
 */
public class GoodsTypeBean implements Serializable {
    /**
     * The setters store whatever they are given, null included, so the empty defaults hold only
     * until a setter runs.
     */
    private String id = "";
    private String title = "";
    private String pic = "";
    private String englishTitle = "";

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

    public String getEnglishTitle() {
        return englishTitle;
    }

    public void setEnglishTitle(String englishTitle) {
        this.englishTitle = englishTitle;
    }
}

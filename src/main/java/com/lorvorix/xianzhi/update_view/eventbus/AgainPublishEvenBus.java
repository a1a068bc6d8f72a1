/*
 * Event carrying the title, description and pictures of goods to publish again, plus an integer
 * that tells where the request came from. All fields are set once in the constructor.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 重新发布物品（带入原标题、描述、图片；from 为来源）
 */
public class AgainPublishEvenBus {
    String title;
    String description;
    String pics;
    int from;

    public AgainPublishEvenBus(String title, String description, String pics, int from) {
        this.title = title;
        this.description = description;
        this.pics = pics;
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPics() {
        return pics;
    }

    public int getFrom() {
        return from;
    }
}

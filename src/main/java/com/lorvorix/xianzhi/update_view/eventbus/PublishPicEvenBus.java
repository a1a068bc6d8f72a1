/*
 * Event carrying the local file paths of pictures chosen for publishing. The list starts empty and
 * may be replaced with setPaths.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布物品选好的图片本地路径
 */
public class PublishPicEvenBus {
    List<String> paths = new ArrayList<>();

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}

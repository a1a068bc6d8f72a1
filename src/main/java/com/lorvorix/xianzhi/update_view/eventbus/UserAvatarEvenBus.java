/*
 * Event carrying the local file path of the image chosen as the new avatar.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 选好的头像图片本地路径
 */
public class UserAvatarEvenBus {
    String path;

    public UserAvatarEvenBus(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

/*
 * Event carrying the authorization code from a WeChat login, for the server login step.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 微信登录授权成功，code 用于后台登录
 */
public class WeiXinLoginEvenBus {
    String code;

    public WeiXinLoginEvenBus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

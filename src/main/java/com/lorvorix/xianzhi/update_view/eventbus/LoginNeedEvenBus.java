package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 需要登录
 */
public class LoginNeedEvenBus {

}

package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 登录状态改变
 */
public class LoginStatusChangeEvenBus {

}

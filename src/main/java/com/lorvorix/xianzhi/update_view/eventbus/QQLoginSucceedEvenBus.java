package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * QQ的登录
 */
public class QQLoginSucceedEvenBus {

}

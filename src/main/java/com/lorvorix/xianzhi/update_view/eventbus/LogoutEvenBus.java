package com.lorvorix.xianzhi.update_view.eventbus;

// 退出登录
public class LogoutEvenBus {

}

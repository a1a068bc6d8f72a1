package com.lorvorix.xianzhi.update_view.eventbus;

// 我的闲置 已售出
public class CloseMyCandyEvenBus {

}

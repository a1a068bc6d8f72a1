package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 更新首页商品列表
 */
public class RefreshingHomeGoods {

}

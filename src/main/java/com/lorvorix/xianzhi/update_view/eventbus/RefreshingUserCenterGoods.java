package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 我的闲置、购买到的闲置、加载对应的个人中心数据
 */
public class RefreshingUserCenterGoods {

}

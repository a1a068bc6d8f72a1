package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 回向顶端
 */
public class GoToTopEventBus {

}

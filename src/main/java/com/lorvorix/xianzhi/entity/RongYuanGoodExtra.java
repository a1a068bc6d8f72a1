package com.lorvorix.xianzhi.entity;

/**
 * 融云会话中物品的附加信息；目前没有字段被使用。
 */
public class RongYuanGoodExtra {
}

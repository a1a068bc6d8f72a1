package com.lorvorix.xianzhi.entity;

/**
 * Has no fields or methods; any instance carries no data.
 */
public class GoodsCommentBean {
}

/*
 * Public-field message record pairing a UserInfoBean and a GoodsBean with text.
 */
package com.lorvorix.xianzhi.entity;

public class MyMessage {

    public int messageId;

    public int type;

    public UserInfoBean user;

    public GoodsBean object;

    public String content;

}

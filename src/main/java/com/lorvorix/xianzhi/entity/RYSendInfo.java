/*
 * Public-field share payload whose fields default to "" and 0.
 */
package com.lorvorix.xianzhi.entity;

public class RYSendInfo {

    public String shareId = "";
    public String picUrl = "";
    public String title = "";
    public int status = 0;
}

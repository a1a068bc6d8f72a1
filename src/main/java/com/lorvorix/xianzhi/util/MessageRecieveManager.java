/*
 * Shared constants: two progress message codes, broadcast actions reporting update-download and
 * image-upload results, and camera and gallery request codes. Version listens for the two update
 * actions, so senders must use these exact strings.
 */
package com.lorvorix.xianzhi.util;

public class MessageRecieveManager {


    public static final int SHOW_PROGRESS = 0;
    public static final int REMOVE_PROGRESS = 1;
    /**
     * 下载完成，之后可以提示更新
     */
    public static final String UPDATE_SUCCESS_ACTION = "UpdateVersionService.UPDATE_SUCCESS_ACTION";
    /**
     * 下载失败，从新下载
     */
    public static final String UPDATE_FAIL_ACTION = "UpdateVersionService.UPDATE_FAIL_ACTION";

    /**
     * 图片上传成功
     */
    public static final String UPLOAD_SUCCESS_ACTION = "UpdateVersionService.UPLOAD_SUCCESS_ACTION";
    /**
     * 图片上传失败
     */
    public static final String UPLOAD_FAIL_ACTION = "UpdateVersionService.UPLOAD_FAIL_ACTION";

    /** 拍照 */
    public static final int IMAGE_CAPTURE = 10;
    /** 从图库中选取 */
    public static final int IMAGE_PICK = 11;
}

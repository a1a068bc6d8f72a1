package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 上传发布信息
 */
public class UploadingShareEvenBus {

}

/*
 * Listener that PublishGoodsUploadPic invokes for each picture it uploads, passing the request so
 * a receiver can tell which upload an event belongs to.
 */
package com.lorvorix.xianzhi.alibabaOSS;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 图片上传的进度和结果，都在主线程回调
 */
public interface UpLoadCallback {

    void onProgress(PutObjectRequest request, long currentSize, long totalSize);

    /**
     * @param url 上传后图片的访问地址
     */
    void onSuccess(PutObjectRequest request, PutObjectResult result, String url);

    void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);
}

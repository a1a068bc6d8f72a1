/*
 * Uploads locally chosen pictures to object storage and records each picture's progress and
 * outcome on its PublishGoodsPicBean. The constructor picks the endpoint once: the OSS endpoint by
 * default, or a backend address taken from a system property or the environment, which also
 * decides how publicUrl builds addresses. asyncPutObjectFromLocalFile filters the list and starts
 * one asynchronous put per eligible picture. SDK callbacks are forwarded through runOnUiThread, so
 * bean updates and UpLoadCallback calls run on the main thread, and the callback is read when each
 * event fires.
 */
package com.lorvorix.xianzhi.alibabaOSS;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lorvorix.xianzhi.entity.PublishGoodsPicBean;

import java.util.List;
import java.util.UUID;

/**
 * 把选好的本地图片上传到阿里云 OSS。
 * 每张图片的状态记在 PublishGoodsPicBean 上：1 上传中（progress 为 0-100），2 失败，3 成功（sPath 为访问地址）。
 * 设置了 xianzhi.backend（或环境变量 XIANZHI_BACKEND）时，上传到那里的对象存储。
 */
public class PublishGoodsUploadPic {

    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET = "your-oss-bucket";
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /**
     * Used to build the client from the application context and to move every SDK callback onto
     * the UI thread.
     */
    private final Activity activity;
    private final OSSClient oss;
    /**
     * 对象存储的 scheme://host:port，未设置 backend 时为 null
     */
    private final String backendBase;
    /**
     * May stay null; each forward checks it before calling, so setting it after uploads start
     * still delivers later events.
     */
    private UpLoadCallback upLoadCallback;

    public PublishGoodsUploadPic(Activity activity) {
        this.activity = activity;
        String endpoint = ENDPOINT;
        ClientConfiguration conf = new ClientConfiguration();
        // The system property takes priority; the environment variable is read only when the
        // property is unset or empty.
        String backend = System.getProperty("xianzhi.backend");
        if (backend == null || backend.isEmpty()) {
            backend = System.getenv("XIANZHI_BACKEND");
        }
        if (backend != null && !backend.isEmpty()) {
            Uri uri = Uri.parse(backend);
            endpoint = backend;
            backendBase = uri.getScheme() + "://" + uri.getEncodedAuthority();
            // 不是 OSS 的域名时，SDK 用这个值作为 Host 头
            conf.setIpWithHeader(uri.getEncodedAuthority());
        } else {
            backendBase = null;
        }
        // One client per instance, shared by every upload this object starts.
        oss = new OSSClient(activity.getApplicationContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
    }

    public void setUpLoadCallback(UpLoadCallback upLoadCallback) {
        this.upLoadCallback = upLoadCallback;
    }

    /**
     * 上传列表中还没有上传的图片（新选的和上传失败的）；上传中、已上传的和加号不动
     */
    public void asyncPutObjectFromLocalFile(List<PublishGoodsPicBean> pics) {
        for (PublishGoodsPicBean pic : pics) {
            // Skipping status 1 means a second call made while a picture is still uploading does
            // not start a duplicate put for it.
            if (pic.getAdd() && pic.getLocalPath().length() > 0
                    && pic.getStatus() != 1 && pic.getStatus() != 3) {
                upload(pic);
            }
        }
    }

    private void upload(final PublishGoodsPicBean pic) {
        // A new random key is drawn on every attempt, so a retried picture is stored under a fresh
        // object name rather than reusing the failed one.
        final String objectKey = "goods/" + UUID.randomUUID() + ".jpg";
        // Status and progress are set synchronously before the request is queued, so a call to
        // asyncPutObjectFromLocalFile right after this one already skips the picture.
        pic.setStatus(1);
        pic.setProgress(0);
        PutObjectRequest put = new PutObjectRequest(BUCKET, objectKey, pic.getLocalPath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The integer percentage multiplies before dividing in long arithmetic:
                        // 512 of 2048 bytes gives 51200 / 2048 = 25. The totalSize guard avoids
                        // dividing by zero when the size is unknown.
                        if (totalSize > 0) {
                            pic.setProgress((int) (currentSize * 100 / totalSize));
                        }
                        if (upLoadCallback != null) {
                            upLoadCallback.onProgress(request, currentSize, totalSize);
                        }
                    }
                });
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                // The address is computed on the SDK callback thread from final fields only, then
                // captured for the UI task.
                final String url = publicUrl(objectKey);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three fields are written in one main-thread task, so any main-thread
                        // reader sees status 3 together with the address and 100 progress.
                        pic.setsPath(url);
                        pic.setProgress(100);
                        pic.setStatus(3);
                        if (upLoadCallback != null) {
                            upLoadCallback.onSuccess(request, result, url);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the status changes on failure; progress keeps its last value and
                        // sPath stays as it was. Status 2 makes the picture eligible again on the
                        // next asyncPutObjectFromLocalFile call.
                        pic.setStatus(2);
                        if (upLoadCallback != null) {
                            upLoadCallback.onFailure(request, clientException, serviceException);
                        }
                    }
                });
            }
        });
    }

    /**
     * 图片的访问地址：OSS 上为 https://bucket.endpoint/对象名；
     * backend 的对象存储为 scheme://host:port/对象名（SDK 把对象 PUT 到 scheme://host:port//对象名，存储把两者当作同一个对象）
     */
    private String publicUrl(String objectKey) {
        if (backendBase != null) {
            return backendBase + "/" + objectKey;
        }
        return oss.presignPublicObjectURL(BUCKET, objectKey);
    }
}

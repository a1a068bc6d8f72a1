/*
 * Places files in the app's temp directory, creating the directory when it is missing. It can name
 * a temporary file or write a bitmap there as a JPEG.
 */
package com.lorvorix.xianzhi.util;

import android.graphics.Bitmap;

import com.lorvorix.xianzhi.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件：都放在应用的缓存目录 MyApplication.FILE_PATH_TEMP 下
 */
public class FileUtils {

    /**
     * 缓存目录下一个新的临时文件（如下载中的 apk），由写入方创建
     */
    public static File createTempFile(String prefix, String suffix) {
        // The nanoTime in the name keeps repeated calls with the same prefix apart. Only the path
        // is made; no file is created.
        return new File(tempDir(), prefix + System.nanoTime() + suffix);
    }

    /**
     * 把图片存成缓存目录下的 jpg 文件，返回文件路径；保存失败时返回 ""
     */
    public static String saveImage(Bitmap bitmap) {
        File file = new File(tempDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the stream is closed by try-with-resources even if compress
            // fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string, not null, signals failure, so callers must check for "".
            return "";
        }
    }

    private static File tempDir() {
        File dir = new File(MyApplication.FILE_PATH_TEMP);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

/*
 * Small static helpers: emptiness checks for strings, lists and fastjson objects, a
 * special-character test, toasts, PNG encoding of bitmaps and directory paths for external and
 * internal storage.
 */
package indi.shengl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class BaseCommon {

    /**
     * 汉字、字母、数字以外的字符都算特殊字符（含空格、标点、表情）
     */
    private static final Pattern EX_CHAR = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");

    /**
     * null和""都算空
     */
    public static boolean empty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean empty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean empty(JSONObject jsonObject) {
        return jsonObject == null || jsonObject.isEmpty();
    }

    /**
     * 是否包含特殊字符
     */
    public static boolean compileExChar(String str) {
        // find() succeeds on the first character outside the allowed set, so "ab1" gives false, "a
        // b" gives true and "" gives false.
        return EX_CHAR.matcher(str).find();
    }

    /**
     * 短提示
     */
    public static void tip(Context context, String msg) {
        // Uses the short toast duration.
        tip(context, msg, Toast.LENGTH_SHORT);
    }

    public static void tip(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * 加载本地图片，path如"file:///sdcard/a.jpg"
     */
    public static void setLocalPic(SimpleDraweeView simpleDraweeView, String path) {
        simpleDraweeView.setImageURI(path);
    }

    /**
     * Bitmap转PNG字节（如微信分享缩略图）
     *
     * @param needRecycle 转换后是否回收bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 does not change the output; the bytes are already in
        // the stream when the bitmap is recycled.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSDcardExist() {
        // Only the fully mounted state counts; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡上应用的目录，以"/"结尾
     */
    public static String getSDFilePath() {
        // The trailing slash lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianzhi/";
    }

    /**
     * 应用内部文件目录，以"/"结尾
     */
    public static String getAppPath(Context context) {
        // Same trailing-slash rule as the external path, so both paths are used the same way.
        return context.getFilesDir().getAbsolutePath() + "/";
    }
}

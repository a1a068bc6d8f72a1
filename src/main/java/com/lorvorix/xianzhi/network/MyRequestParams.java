/*
 * Form parameters for requests. The constructor adds the login credentials, and md5Sign adds a
 * signature computed over all parameters present at that moment. Parameters added after md5Sign
 * are not covered by the signature.
 */
package com.lorvorix.xianzhi.network;

import android.content.Context;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.Part;
import cn.finalteam.okhttpfinal.RequestParams;

import com.lorvorix.xianzhi.userinfo.UserBean;
import com.lorvorix.xianzhi.userinfo.UserManage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 请求参数：带上登录用户的 uid 和 token；md5Sign() 在最后加上签名 sign。
 */
public class MyRequestParams extends RequestParams {

    public MyRequestParams(Context context, HttpCycleContext cycleContext) {
        super(cycleContext);
        UserBean user = UserManage.getUserManage(context).userInfo;
        // 只有 uid 和 token 都有时才带上（未登录时两者都为空）
        if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getToken())) {
            addFormDataPart("uid", user.getUid());
            addFormDataPart("token", user.getToken());
        }
    }

    /**
     * 签名：其余参数按名字排序，拼成 k1=v1&k2=v2（不做 URL 编码），取 UTF-8 的 MD5 小写十六进制，
     * 作为参数 sign 加入。要在最后一个参数加入之后调用。
     */
    public void md5Sign() {
        // A copy is sorted, so the order of the real form parameters does not change.
        List<Part> parts = new ArrayList<>(getFormParams());
        Collections.sort(parts, new Comparator<Part>() {
            @Override
            public int compare(Part a, Part b) {
                // String.compareTo compares by character code, so uppercase sorts before
                // lowercase: "Zip" comes before "age".
                return a.getKey().compareTo(b.getKey());
            }
        });
        StringBuilder text = new StringBuilder();
        for (Part part : parts) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Example: uid=5, token=t, page=1 sorts to "page=1&token=t&uid=5". Repeated keys each
            // appear, in stable order.
            text.append(part.getKey()).append('=').append(part.getValue());
        }
        // sign is added after the text is built, so it is never part of its own hash.
        addFormDataPart("sign", md5(text.toString()));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0..255; byte -1 becomes 255 and prints "ff".
                // Two digits per byte give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // This is reached only if the platform has no MD5 provider. It is rethrown unchecked
            // so md5Sign needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}

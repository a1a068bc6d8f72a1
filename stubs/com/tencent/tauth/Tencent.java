/**
 * Stand-in for the QQ SDK's Tencent entry point (the QQ SDK is not served): a plain sign-in/share
 * service with one stand-in account. Sign-in answers {access_token "qq-token-qq-openid-1",
 * expires_in, openid "qq-openid-1"}. Shares answer {ret:0}. Answers are posted to the main looper.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject values = new JSONObject();
        try {
            values.put("access_token", "qq-token-qq-openid-1");
            values.put("expires_in", "7776000");
            values.put("openid", "qq-openid-1");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, values);
        return 0;
    }

    /**
     * Ignored here, as is setOpenId; the SDK keeps both in its QQToken for later calls.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, ok());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, ok());
    }

    /** Nothing is started through activities here, so there is never a result to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static JSONObject ok() {
        try {
            return new JSONObject().put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final IUiListener listener, final Object response) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}

/*
 * Receives the QQ SDK's user-info result and turns it into a cached profile and a login event.
 * onComplete maps the QQ fields to nickname, sex and headimgurl, stores them through UserManage
 * with type 1, and then posts QQLoginSucceedEvenBus. Errors and cancellation only show a tip and
 * post nothing.
 */
package com.lorvorix.xianzhi.util;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.update_view.eventbus.QQLoginSucceedEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import indi.shengl.util.BaseCommon;

import org.greenrobot.eventbus.EventBus;

/**
 * QQ 用户信息（get_simple_userinfo）的回调：缓存昵称、性别、头像（type 1 = QQ），
 * 然后发出 QQLoginSucceedEvenBus，由登录页继续第三方登录。
 */
public class BaseUIListener implements IUiListener {

    /**
     * Kept for the UserManage lookup and for showing tips.
     */
    private final Activity activity;

    /**
     * @param scope 请求的 QQ 接口名，如 "get_simple_userinfo"
     */
    public BaseUIListener(Activity activity, String scope) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        if (!(response instanceof org.json.JSONObject)) {
            // A response that is not a JSON object is dropped silently: no cache write, no event
            // and no tip.
            return;
        }
        org.json.JSONObject values = (org.json.JSONObject) response;
        JSONObject user = new JSONObject();
        user.put("nickname", values.optString("nickname"));
        // Only the exact string "女" maps to "0". Any other gender, including an empty one, maps to
        // "1".
        user.put("sex", "女".equals(values.optString("gender")) ? "0" : "1");
        user.put("headimgurl", values.optString("figureurl_qq_2"));
        UserManage.getUserManage(activity).setUserInfoCache(user, 1);
        // Posted after the cache write, so subscribers can read the new profile.
        EventBus.getDefault().post(new QQLoginSucceedEvenBus());
    }

    @Override
    public void onError(UiError e) {
        BaseCommon.tip(activity, "QQ登录失败");
    }

    @Override
    public void onCancel() {
        BaseCommon.tip(activity, "已取消QQ登录");
    }
}

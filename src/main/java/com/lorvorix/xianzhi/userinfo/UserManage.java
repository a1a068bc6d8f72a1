/*
 * Keeps the user's id, token, login flag and rongYunToken in memory and in the "user_info"
 * preferences, along with a search history string. getUserManage hands out one shared instance,
 * which loads the stored values when it is created. JsonDBUser and setUserInfoCache change only
 * the in-memory UserBean, so saveUserInfo must be called to persist them. Logout resets the user,
 * saves the defaults and then posts LogoutEvenBus.
 */
package com.lorvorix.xianzhi.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.update_view.eventbus.LogoutEvenBus;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录保存的用户信息
 */

public class UserManage {

    Context ctx;
    public UserBean userInfo = null;
    private SharedPreferences userSp;
    public String rongYunToken = "";

    public static String platform = "";
    public static String goodsId = "";
    public static String type = "";

    public UserManage(Context context) {
        ctx = context;
        // Stored values override the UserBean defaults, and a missing key keeps the default.
        userSp = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userInfo = new UserBean();
        initUserInfo();
    }

    private void initUserInfo() {
        userInfo.setUid(userSp.getString("id", userInfo.getUid()));
        userInfo.setToken(userSp.getString("token", userInfo.getToken()));
        userInfo.setLogin(userSp.getBoolean("isLogin", userInfo.getLogin()));
        rongYunToken = userSp.getString("rongYunToken", rongYunToken);
    }

    /**
     * Writes only the uid, token, login flag and rongYunToken, so name, sex, face URL and type are
     * not stored. commit writes synchronously.
     */
    public void saveUserInfo() {
        SharedPreferences.Editor userEdit = userSp.edit();
        userEdit.putString("id", userInfo.getUid());
        userEdit.putString("token", userInfo.getToken());
        userEdit.putBoolean("isLogin", userInfo.getLogin());
        userEdit.putString("rongYunToken", rongYunToken);
        userEdit.commit();
    }


    /**
     * 保存登录用户的信息
     */
    public void JsonDBUser(JSONObject userJson) {
        // Changes memory only; call saveUserInfo to keep the values across restarts.
        try {
            userInfo.setUid(userJson.getString("userId"));
            userInfo.setToken(userJson.getString("accessToken"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 缓存用户信息
    public void setUserInfoCache(JSONObject jsonObject, int type) {
        userInfo.setName(jsonObject.getString("nickname"));
        userInfo.setSex(jsonObject.getString("sex"));
        userInfo.setFaceUrl(jsonObject.getString("headimgurl"));
        userInfo.setType(type);
    }

    /**
     * The fresh UserBean carries its default uid, token and login flag, which overwrite the stored
     * ones. rongYunToken is not reset and is saved again as it is.
     */
    public void Logout() {
        userInfo = new UserBean();
        saveUserInfo();

        EventBus.getDefault().post(new LogoutEvenBus());
    }

    /**
     * 获得搜索历史记录
     */
    public String getSearchText() {
        return userSp.getString("search", "");
    }

    /**
     * 搜索历史，插入头部
     */
    public String addSearchText(String text) {
        // History is one string with the newest entry first and entries joined by underscores. The
        // new text goes to the head, and at most the first 9 old entries follow, skipping any
        // equal to it, so the history holds at most 10 entries. For example, "b_a" plus "a" gives
        // "a_b".
        String old = getSearchText();
        String searchTexts = text;
        if (old.length() > 0) {
            String oldTexts[] = old.split("_");
            int length = oldTexts.length;
            if (length > 9) {
                length = 9;
            }
            for (int i = 0; i < length; i++) {
                if (!text.equals(oldTexts[i])) {
                    searchTexts = searchTexts + "_" + oldTexts[i];
                }
            }
        }
        SharedPreferences.Editor userEdit = userSp.edit();
        userEdit.putString("search", searchTexts);
        userEdit.commit();
        return searchTexts;
    }

    /**
     * 搜索历史--删除固定的一个
     */
    public String removeSearchText(String text) {
        // Drops every entry equal to text and rejoins the rest in order. For example, removing "a"
        // from "a_b_a" gives "b". The result is saved and returned.
        String old = getSearchText();
        String searchTexts = "";
        if (old.length() > 0) {
            String oldTexts[] = old.split("_");
            for (int i = 0; i < oldTexts.length; i++) {
                if (!text.equals(oldTexts[i])) {

                    if (searchTexts.length() > 0) {
                        searchTexts = searchTexts + "_" + oldTexts[i];
                    } else {
                        searchTexts = oldTexts[i];
                    }
                }
            }
        }
        SharedPreferences.Editor userEdit = userSp.edit();
        userEdit.putString("search", searchTexts);
        userEdit.commit();
        return searchTexts;
    }

    /**
     * --------------------以上是缓存的用户信息---------------------------
     */
    private static UserManage userManage = null;

    /**
     * Builds the instance on the first call with that context. Later calls return the same
     * instance and ignore their argument.
     */
    public static UserManage getUserManage(Context ctx) {
        if (userManage == null) {
            userManage = new UserManage(ctx);
        }
        return userManage;
    }

}

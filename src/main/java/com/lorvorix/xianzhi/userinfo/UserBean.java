/*
 * Plain holder for the logged-in user's local profile and third-party credentials. Every field
 * starts at an empty or false default. MyRequestParams reads uid and token and sends them only
 * when both are non-empty. BaseUIListener supplies sex as "0" for female and "1" otherwise when it
 * caches QQ data.
 */
package com.lorvorix.xianzhi.userinfo;

/**
 * 登录用户的本地信息（不发给后台）；UserManage 以这些默认值作为 SharedPreferences 的默认值。
 * type: 0 微信, 其他为 QQ。
 */
public class UserBean {
    private String uid = "";
    private String token = "";
    /**
     * A boxed Boolean, so setLogin(null) is accepted and getLogin would then return null.
     */
    private Boolean login = false;
    private String name = "";
    private String sex = "";
    private String faceUrl = "";
    private int type = 0;
    private String openid = "";
    /**
     * Stored separately from token: token is the one MyRequestParams sends, while this one belongs
     * to the third-party login.
     */
    private String access_token = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getLogin() {
        return login;
    }

    public void setLogin(Boolean login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}

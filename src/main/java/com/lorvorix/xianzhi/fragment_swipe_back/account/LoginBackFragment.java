/*
 * Logs the user in with a phone code, WeChat or QQ. An 11-character number triggers a signed
 * SMS-code request, and on success opens VerifyPhoneBackFragment. WeChat and QQ authorization both
 * begin outside this fragment and come back as EventBus events. Their handlers build signed params
 * and share thirdLogin, which either signs in at once or saves a partial user and opens binding.
 * signIn is static and package-visible, so VerifyPhoneBackFragment finishes its logins through the
 * same steps.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.webView.WebViewBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.LoginStatusChangeEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.QQLoginEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.QQLoginSucceedEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.WeiXinLoginEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录：手机号（下一步发验证码，在 VerifyPhoneBackFragment 输入），或微信、QQ 登录。
 * 第三方账号没有绑定手机号时转到 BindingBackFragment 绑定。
 */
public class LoginBackFragment extends BaseBackFragment {

    AutoCompleteTextView et_phone;
    ImageView iv_del;
    Button btn_next_step;
    LinearLayout ll_chat;
    LinearLayout ll_qq;
    TextView tv_user_agreement;

    /**
     * Copied from the field only when Next is pressed, then passed on to the verify page; typing
     * alone does not update it.
     */
    String phone = "";

    public static LoginBackFragment newInstance() {
        return new LoginBackFragment();
    }

    /**
     * 登录成功：保存用户（uid、token、已登录），并通知登录状态改变（MainActivity 随后启动聊天服务）
     */
    static void signIn(UserManage userManage, JSONObject data) {
        // The order matters: fill the user from data, mark it logged in, persist it, and only then
        // post the event, so listeners see a saved, logged-in user.
        userManage.JsonDBUser(data);
        userManage.userInfo.setLogin(true);
        userManage.saveUserInfo();
        EventBus.getDefault().post(new LoginStatusChangeEvenBus());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so the login events still arrive while the WeChat
        // activity or later pages cover this one.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_login, container, false);

        initToolbarNavClose(view);
        toolbar.setBackgroundColor(_mActivity.getResources().getColor(R.color.transparent));
        setTitle("");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        et_phone = (AutoCompleteTextView) view.findViewById(R.id.et_phone);
        iv_del = (ImageView) view.findViewById(R.id.iv_del);
        btn_next_step = (Button) view.findViewById(R.id.btn_next_step);
        ll_chat = (LinearLayout) view.findViewById(R.id.ll_chat);
        ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
        tv_user_agreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        tv_user_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initListener() {
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked while typing; the 11-character rule is enforced in
                // getData. For example, "138" enables Next, but pressing it shows the wrong-number
                // tip.
                if (et_phone.getText().toString().trim().length() > 0) {
                    iv_del.setVisibility(View.VISIBLE);
                    btn_next_step.setEnabled(true);
                } else {
                    iv_del.setVisibility(View.GONE);
                    btn_next_step.setEnabled(false);
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and disables
                // Next.
                et_phone.setText("");
            }
        });

        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // 微信授权后 WXEntryActivity 发出 WeiXinLoginEvenBus(code)
        ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity, WXEntryActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });

        // MainActivity 完成 QQ 授权，取到用户资料后发出 QQLoginSucceedEvenBus
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new QQLoginEvenBus());
            }
        });

        tv_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(WebViewBackFragment.newInstance("http://docs.example/html/UserAgreement/user_agreement.html"));
            }
        });
    }

    /**
     * 发送登录验证码（type 2），成功后去输入验证码
     */
    private void getData() {
        phone = et_phone.getText().toString().trim();
        // Checks length only: "13800000000" (11 characters) goes on, while "1380000000" (10) stops
        // here with a tip.
        if (phone.length() != 11) {
            BaseCommon.tip(_mActivity, "请输入正确的手机号");
            return;
        }

        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("phone", phone);
        // The same "2" is handed to VerifyPhoneBackFragment, so its resend and its final check
        // both take the login path.
        params.addFormDataPart("type", "2");
        params.md5Sign();

        HttpRequest.post("https://api.app.example/sms/code", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    // With type "2", the verify page posts to the phone-login endpoint and pops
                    // two screens.
                    start(VerifyPhoneBackFragment.newInstance(phone, "2"));
                } else if (418 == jsonObject.getInteger("code")) {
                    BaseCommon.tip(_mActivity, "请输入正确的手机号");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

                if (418 == errorCode) {
                    BaseCommon.tip(_mActivity, "请输入正确的手机号");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinLoginEvent(WeiXinLoginEvenBus event) {
        // Stores on the user the same type value that goes into the request below.
        userManage.userInfo.setType(0);

        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("type", 0);
        // The WeChat authorization code is sent as it came; the server does the exchange.
        params.addFormDataPart("code", event.getCode());
        params.md5Sign();
        thirdLogin(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginEvent(QQLoginSucceedEvenBus event) {
        // Unlike WeChat, QQ's openid, token and profile are read from userManage.userInfo, so they
        // must already be stored there when this event arrives; type 1 distinguishes QQ.
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("type", 1);
        params.addFormDataPart("openid", userManage.userInfo.getOpenid());
        params.addFormDataPart("access_token", userManage.userInfo.getAccess_token());
        params.addFormDataPart("nickname", userManage.userInfo.getName());
        params.addFormDataPart("sex", userManage.userInfo.getSex());
        params.addFormDataPart("headimgurl", userManage.userInfo.getFaceUrl());
        params.md5Sign();
        thirdLogin(params);
    }

    /**
     * 第三方登录。已绑定手机号（hasPhone 1）直接登录成功；否则先保存用户（之后的请求带上它），再去绑定手机号
     */
    private void thirdLogin(MyRequestParams params) {
        // Shared by both providers; only a body with code 200 is acted on here.
        HttpRequest.post("https://api.app.example/login/third", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.getIntValue("hasPhone") == 1) {
                        signIn(userManage, data);
                        // Pops only this page, since a third-party login with a bound phone has
                        // opened nothing above it.
                        pop();
                    } else {
                        // Saved without setLogin(true), so the user is stored but not marked
                        // logged in until binding succeeds and signIn runs.
                        userManage.JsonDBUser(data);
                        userManage.saveUserInfo();
                        // The binding page stays above this one; after verification,
                        // VerifyPhoneBackFragment pops three screens, which takes it past this
                        // page too.
                        start(BindingBackFragment.newInstance());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the "Login" page is timed only while it is in
        // front.
        MobclickAgent.onPageStart("Login");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

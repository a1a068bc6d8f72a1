/*
 * Takes the SMS code for a number the previous page has already sent it to, then either binds that
 * number to a third-party account or logs in by phone. phone and type arrive as fragment arguments
 * and are read in onCreate, before any view uses them. Resend reuses the same type. Confirming
 * posts phone and code to one of two endpoints; on success it signs in through
 * LoginBackFragment.signIn and pops back past the pages that led here.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;

/**
 * 输入短信验证码。type 是验证码的用途："1" 绑定手机号（从 BindingBackFragment 来），
 * "2" 手机号登录（从 LoginBackFragment 来）。
 */
public class VerifyPhoneBackFragment extends BaseBackFragment {

    TextView tv_phone;
    EditText et_code;
    TextView tv_resend;
    Button btn_confirm;

    String phone = "";
    /**
     * Defaults to binding: both the one-argument newInstance and missing arguments give "1".
     */
    String type = "1";

    public static VerifyPhoneBackFragment newInstance(String phone) {
        return newInstance(phone, "1");
    }

    public static VerifyPhoneBackFragment newInstance(String phone, String type) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("type", type);
        VerifyPhoneBackFragment fragment = new VerifyPhoneBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read in onCreate so that initView, which runs later, already has the number for
            // tv_phone.
            phone = args.getString("phone", "");
            type = args.getString("type", "1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_verify_phone, container, false);

        initToolbarNav(view);
        setTitle("");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        et_code = (EditText) view.findViewById(R.id.et_code);
        tv_resend = (TextView) view.findViewById(R.id.tv_resend);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

        tv_phone.setText("验证码已发送至 " + phone);
    }

    private void initListener() {
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });
    }

    /**
     * 重新发送验证码
     */
    private void getData() {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("phone", phone);
        // The same type as the first send, so a resent code serves the same purpose.
        params.addFormDataPart("type", type);
        params.md5Sign();

        HttpRequest.post("https://api.app.example/sms/code", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    BaseCommon.tip(_mActivity, "验证码已发送");
                }
            }
        });
    }

    /**
     * 绑定手机号或手机号登录；成功后登录，验证页、（绑定页、）登录页一起出栈，回到登录前的页面
     */
    private void postData() {
        String code = et_code.getText().toString().trim();
        // Only emptiness is checked here; the server decides whether the code is right.
        if (code.length() == 0) {
            BaseCommon.tip(_mActivity, "请输入验证码");
            return;
        }

        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("phone", phone);
        params.addFormDataPart("code", code);
        params.md5Sign();

        // Any type other than "1" takes the login path; for example, "2" posts to the phone-login
        // endpoint and pops two screens.
        final boolean bind = "1".equals(type);
        String url = bind ? "https://api.app.example/login/third/bind" : "https://api.app.example/login/phone";
        HttpRequest.post(url, params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    // These are the same steps as a third-party login with a bound phone: fill the
                    // user, mark it logged in, save it, then post the change event.
                    LoginBackFragment.signIn(userManage, jsonObject.getJSONObject("data"));
                    // 登录页 → (绑定页 →) 本页
                    int screens = bind ? 3 : 2;
                    for (int i = 0; i < screens; i++) {
                        pop();
                    }
                } else {
                    // On failure the page stays open, so the code can be typed again or resent.
                    BaseCommon.tip(_mActivity, jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the "Code" page is timed only while it is in front.
        MobclickAgent.onPageStart("Code");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Code");
    }
}

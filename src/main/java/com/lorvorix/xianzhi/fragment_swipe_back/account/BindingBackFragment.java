/*
 * Collects a phone number to bind to the account held in userManage.userInfo, checks it with the
 * server, and branches on the reply. Typing in et_phone toggles the clear icon and the next
 * button. The button runs postData, which stores the trimmed number in the phone field and posts
 * it with the account type. The returned "exist" value decides what happens next: request an SMS
 * code at once (getData), ask for confirmation first (exist1), or offer to go back (exist2).
 * getData reads the shared phone field, so it must run after postData has set it.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;

public class BindingBackFragment extends BaseBackFragment {

    LinearLayout ll_user_agreement;
    AutoCompleteTextView et_phone;
    ImageView iv_del;
    Button btn_next_step;
    TextView tv_login_tip;
    LinearLayout ll_chat;
    LinearLayout ll_qq;
    TextView tv_user_agreement;

    /**
     * Assigned by postData and read later by getData, so it holds the last submitted number rather
     * than the live text.
     */
    String phone = "";

    public static BindingBackFragment newInstance() {
        return new BindingBackFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_login, container, false);

        initToolbarNavClose(view);
        // The toolbar is made transparent with an empty title, leaving only the close navigation
        // set up by initToolbarNavClose.
        toolbar.setBackgroundColor(_mActivity.getResources().getColor(R.color.transparent));
        setTitle("");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initView(View view) {
        et_phone = (AutoCompleteTextView) view.findViewById(R.id.et_phone);
        iv_del = (ImageView) view.findViewById(R.id.iv_del);
        btn_next_step = (Button) view.findViewById(R.id.btn_next_step);
        tv_login_tip = (TextView) view.findViewById(R.id.tv_login_tip);
        ll_chat = (LinearLayout) view.findViewById(R.id.ll_chat);
        ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
        tv_user_agreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        tv_user_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The chat, QQ and agreement rows are hidden, and the tip text is replaced, so only the
        // phone input and the next button remain active.
        ll_chat.setVisibility(View.GONE);
        ll_qq.setVisibility(View.GONE);

        tv_login_tip.setText("绑定手机号后可得60个糖果（可申领最多6件物品）");
        ll_user_agreement = (LinearLayout) view.findViewById(R.id.ll_user_agreement);
        ll_user_agreement.setVisibility(View.GONE);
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
                // The text is trimmed before the check, so whitespace-only input counts as empty:
                // "   " hides the clear icon and disables the button.
                String phone = et_phone.getText().toString().trim();
                if (phone.length() > 0) {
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
                // Clearing the text fires afterTextChanged, which then hides this icon and
                // disables the button.
                et_phone.setText("");
            }
        });

        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                postData();

            }
        });
    }

    private void postData() {
        phone = et_phone.getText().toString().trim();
        // Only the length is checked, so any 11-character trimmed string passes. A 10-character
        // entry shows the tip and sends nothing, though the phone field has already been
        // overwritten.
        if (phone.trim().length() != 11) {
            BaseCommon.tip(_mActivity, "请输入正确的手机号码");
            return;
        }

        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("phone", phone);
        // The account type is sent along with the number. exist1 and exist2 read the same getType,
        // treating 0 as WeChat and any other value as QQ.
        params.addFormDataPart("type", userManage.userInfo.getType());
        params.md5Sign();

        HttpRequest.post("https://api.app.example/login/third/check", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // With code 200, data.exist selects the next step: 0 sends the SMS code directly,
                // 1 shows a confirm dialog first, and 2 shows a dialog offering to leave. Any
                // other exist value does nothing. A 418 code gives the same tip as the local
                // length check.
                if (200 == jsonObject.getInteger("code")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int exist = data.getInteger("exist");
                    switch (exist) {
                        case 0:
                            getData();
                            break;
                        case 1:
                            exist1();
                            break;
                        case 2:
                            exist2();
                            break;
                    }
                } else if (418 == jsonObject.getInteger("code")) {
                    BaseCommon.tip(_mActivity, "请输入正确的手机号");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

                // The failure path repeats the 418 tip, so an invalid number is reported whether
                // 418 arrives in the response body or as the failure code.
                if (418 == errorCode) {
                    BaseCommon.tip(_mActivity, "请输入正确的手机号");
                }
            }
        });
    }

    private void getData() {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("phone", phone);
        // Here the type is fixed at "1", unlike the check request, which sends the account type.
        params.addFormDataPart("type", "1");
        params.md5Sign();

        HttpRequest.post("https://api.app.example/sms/code", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    // Navigation happens only when the SMS request returns code 200. The verify
                    // screen receives the number stored by postData.
                    start(VerifyPhoneBackFragment.newInstance(phone));
                }
            }
        });
    }

    /**
     * The message names the account holder and the binding kind taken from userInfo. Confirming
     * calls getData, the same path as exist 0, while cancelling only closes the dialog and leaves
     * the input unchanged.
     */
    private void exist1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        String message = "确定后手机账号将与“" + userManage.userInfo.getName();
        if (userManage.userInfo.getType() == 0) {
            message += "”微信号绑定";
        } else {
            message += "”QQ号绑定";
        }
        builder.setMessage(message);
        builder.setTitle("该手机号已注册");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getData();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    /**
     * The positive button pops this fragment to return to the previous screen, and nothing is sent
     * to the server. Cancel only closes the dialog.
     */
    private void exist2() {

        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        String message = "如已忘记当初绑定的";
        if (userManage.userInfo.getType() == 0) {
            message += "微信账号，建议通过手机号直接登录";
        } else {
            message += "”QQ账号，建议通过手机号直接登录";
        }
        builder.setMessage(message);
        builder.setTitle("该手机号已绑定微信");
        builder.setPositiveButton("手机登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pop();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page "Phone" is opened here and closed in onPause, and both calls must use
        // the same name.
        MobclickAgent.onPageStart("Phone");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Phone");
    }
}

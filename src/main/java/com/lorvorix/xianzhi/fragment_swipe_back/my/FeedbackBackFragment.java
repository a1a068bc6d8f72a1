/*
 * Shows a feedback form whose text, trimmed and 1 to 1000 characters long, is posted as a signed
 * form with a single content part; a 200 response shows a tip and pops the fragment.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

/**
 * 意见反馈
 **/

public class FeedbackBackFragment extends BaseBackFragment {

    EditText et_content;
    Button btn_confirm;

    public static FeedbackBackFragment newInstance() {
        return new FeedbackBackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_back_feedback, container, false);
        initToolbarNav(v);
        setTitle("意见反馈");
        initView(v);
        initListener();
        return attachToSwipeBack(v);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View v) {
        et_content = v.findViewById(R.id.et_content);
        btn_confirm = v.findViewById(R.id.btn_confirm);
    }

    private void initListener() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
    }

    /**
     * A tip stops the request when the text is empty or too long. Length is counted after
     * trimming, so whitespace-only input counts as empty.
     */
    private void getData() {
        String content = et_content.getText().toString().trim();
        if (content.length() == 0) {
            BaseCommon.tip(_mActivity, "意见反馈不能为空");
        } else if (content.length() > 1000) {
            BaseCommon.tip(_mActivity, "内容已超出1000字");
        } else {
            MyRequestParams params = new MyRequestParams(_mActivity, this);
            params.addFormDataPart("content", content);
            // Signing comes after the only form part has been added.
            params.md5Sign();
            HttpRequest.post("https://api.market.example/feedback", params,
                    new MyJsonHttpRequestCallback(_mActivity) {
                        @Override
                        protected void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            // Any other code gets no handling here beyond what the base callback
                            // does. The tip and pop are wrapped so that an exception from them is
                            // printed instead of escaping the callback.
                            if (200 == jsonObject.getInteger("code")) {
                                try {
                                    BaseCommon.tip(_mActivity, "意见提交成功，我们将尽快处理");
                                    pop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }
}

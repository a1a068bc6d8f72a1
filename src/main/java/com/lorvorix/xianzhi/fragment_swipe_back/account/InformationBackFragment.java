/*
 * Shows the signed-in user's profile and lets each field be edited on its own. Once the activity
 * exists, a signed GET loads the profile into userInfoBean and initData paints the rows. The four
 * edit paths all end in update(): the nickname comes back as a child fragment result, sex from a
 * list dialog, the signature from a text dialog, and the avatar from an EventBus event after an
 * OSS upload. update() posts that single key and, on success, copies the value into userInfoBean
 * and repaints every row. userInfoBean is the one local copy that all paths read and patch.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.alibabaOSS.PublishGoodsUploadPic;
import com.lorvorix.xianzhi.alibabaOSS.UpLoadCallback;
import com.lorvorix.xianzhi.entity.PublishGoodsPicBean;
import com.lorvorix.xianzhi.entity.UserInfoBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.UserAvatarEvenBus;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity;
import indi.shengl.widget.LinearLayoutView.MyLinearLayoutView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑自己的资料：头像、昵称、性别、个性签名；手机号只显示。每项改动立刻提交 /user/update。
 */
public class InformationBackFragment extends BaseBackFragment {

    RelativeLayout rl_avatar;
    SimpleDraweeView sdv_avatar;
    MyLinearLayoutView ll_name;
    MyLinearLayoutView ll_sex;
    MyLinearLayoutView ll_sign;
    MyLinearLayoutView ll_phone;

    /**
     * Starts as a new bean so the click handlers have an object to read before the profile
     * arrives. getData replaces it whole; update() then patches it one field at a time.
     */
    UserInfoBean userInfoBean = new UserInfoBean();

    /**
     * Created lazily on the first avatar event and reused after that, so its upload callback is
     * attached only once.
     */
    PublishGoodsUploadPic publishGoodsUploadPic;

    /**
     * @param from 1 = 从自己的个人中心打开（目前唯一的入口）
     */
    public static InformationBackFragment newInstance(int from) {
        return new InformationBackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so registration spans the fragment's whole
        // lifetime, not just the life of its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_information, container, false);

        initToolbarNav(view);
        setTitle("个人资料");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here, after onCreateView, so the rows already exist when the response reaches
        // initData.
        getData();
    }

    private void initView(View view) {
        rl_avatar = (RelativeLayout) view.findViewById(R.id.rl_avatar);
        sdv_avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
        ll_name = (MyLinearLayoutView) view.findViewById(R.id.ll_name);
        ll_sex = (MyLinearLayoutView) view.findViewById(R.id.ll_sex);
        ll_sign = (MyLinearLayoutView) view.findViewById(R.id.ll_sign);
        ll_phone = (MyLinearLayoutView) view.findViewById(R.id.ll_phone);

        ll_name.setTitle("昵称");
        ll_sex.setTitle("性别");
        ll_sign.setTitle("个性签名");
        ll_phone.setTitle("手机号");
        // The phone row is display only: its arrow is hidden and initListener gives it no click
        // listener.
        ll_phone.getIv_go_tip().setVisibility(View.GONE);
    }

    private void initListener() {
        // 选图页从 Activity 启动，结果（path）由 MainActivity 转成 UserAvatarEvenBus
        rl_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity, PhotoPickerActivity.class);
                intent.putExtra("type", 2);
                // Started on the activity, not the fragment, so Android delivers the result to the
                // activity's onActivityResult under RESULT_AVATAR.
                _mActivity.startActivityForResult(intent, MainActivity.RESULT_AVATAR);
            }
        });

        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 links the returned nickname to onFragmentResult. The hint text
                // is only shown to the user; this class does no length check of its own.
                startForResult(EditTextBackFragment.newInstance(userInfoBean.getName(), "修改昵称", "2~10位汉字、字母或数字组成"), 100);
            }
        });

        ll_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(_mActivity)
                        .setTitle("性别")
                        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 (男) sends "1" and item 1 (女) sends "0". initData reads
                                // the value back the same way and shows 女 only for "0".
                                update("sex", which == 0 ? "1" : "0");
                            }
                        })
                        .show();
            }
        });

        ll_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh EditText is built on each click and prefilled with the current
                // signature, so cancelling leaves userInfoBean untouched.
                final EditText et_sign = new EditText(_mActivity);
                et_sign.setText(userInfoBean.getSign());
                et_sign.setHint("介绍一下自己吧");
                AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
                builder.setTitle("个性签名");
                builder.setView(et_sign);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Trimmed before sending, so a signature made only of spaces is submitted
                        // as an empty string.
                        update("signature", et_sign.getText().toString().trim());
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
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // All three conditions must hold: request 100, RESULT_OK and a non-null bundle. The edited
        // text is read from the key "data".
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            update("name", data.getString("data"));
        }
    }

    /**
     * 选好的头像先传到 OSS，再把地址提交为 faceUrl
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarEvent(UserAvatarEvenBus event) {
        // The first event builds the uploader and its callback; later events reuse both.
        if (publishGoodsUploadPic == null) {
            publishGoodsUploadPic = new PublishGoodsUploadPic(_mActivity);
            publishGoodsUploadPic.setUpLoadCallback(new UpLoadCallback() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                }

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result, String url) {
                    // The avatar on screen changes only after both steps succeed, because initData
                    // runs from update's success path.
                    update("faceUrl", url);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // On failure nothing is sent to the server and the old avatar stays.
                    BaseCommon.tip(_mActivity, "头像上传失败");
                }
            });
        }
        PublishGoodsPicBean pic = new PublishGoodsPicBean();
        // Wraps the single picked path in a one-item list, the form asyncPutObjectFromLocalFile
        // takes.
        pic.setAdd(true);
        pic.setLocalPath(event.getPath());
        List<PublishGoodsPicBean> pics = new ArrayList<>();
        pics.add(pic);
        publishGoodsUploadPic.asyncPutObjectFromLocalFile(pics);
    }

    private void initData() {
        // Repaints every row from userInfoBean. It runs after the first load and after each
        // successful update, so the screen always mirrors the local copy.
        Common.showPic(sdv_avatar, userInfoBean.getFaceUrl());
        ll_name.getTv_right_tip().setText(userInfoBean.getName());
        // Any value other than "0" shows 男, including an empty or null sex.
        ll_sex.getTv_right_tip().setText("0".equals(userInfoBean.getSex()) ? "女" : "男");
        ll_sign.getTv_right_tip().setText(userInfoBean.getSign());
        ll_phone.getTv_right_tip().setText(userInfoBean.getPhone());
    }

    /**
     * 获取自己的资料
     */
    private void getData() {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.md5Sign();

        HttpRequest.get("https://api.shareapp.example/my", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // A non-200 code leaves the rows as initView set them, and this method shows no
                // tip.
                if (200 == jsonObject.getInteger("code")) {
                    // Replaces the whole local bean, so any earlier in-memory edits are dropped.
                    userInfoBean = JSONObject.parseObject(jsonObject.getJSONObject("data").toJSONString(), UserInfoBean.class);
                    initData();
                }
            }
        });
    }

    /**
     * 修改一项资料（name、sex、signature、faceUrl），成功后显示出来
     */
    private void update(final String key, final String value) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart(key, value);
        // Signed last, after the field is added, as with every request in this file.
        params.md5Sign();

        HttpRequest.post("https://api.shareapp.example/user/update", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {
                    // Maps the request key back to the bean's setter; note that "signature" goes
                    // to setSign. A key outside these four is still sent, but the bean stays as it
                    // was.
                    switch (key) {
                        case "name":
                            userInfoBean.setName(value);
                            break;
                        case "sex":
                            userInfoBean.setSex(value);
                            break;
                        case "signature":
                            userInfoBean.setSign(value);
                            break;
                        case "faceUrl":
                            userInfoBean.setFaceUrl(value);
                            break;
                    }
                    initData();
                } else {
                    // The server's msg is shown, and the bean keeps its old value, so the row does
                    // not change.
                    BaseCommon.tip(_mActivity, jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

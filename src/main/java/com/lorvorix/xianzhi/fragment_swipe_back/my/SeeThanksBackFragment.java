/*
 * Shows the thanks a receiver left for an item the user gave away, and lets the user share it as
 * an image. onCreateView draws the page at once from empty field defaults. onActivityCreated then
 * fetches the thanks by item id, the reply fills the shared string fields, and onFinish redraws
 * the page through initData. Each share icon shows the QR block, draws rl_goods_info into a bitmap
 * and saves it through FileUtils, then opens the system chooser with that file. onResume hides the
 * QR block again.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.util.FileUtils;

import java.io.File;
import java.util.Objects;

/**
 * 查看感谢
 */

public class SeeThanksBackFragment extends BaseBackFragment{

    SimpleDraweeView sdv_goods_pic_bg;
    RelativeLayout rl_goods_info;
    SimpleDraweeView sdv_goods_pic;
    SimpleDraweeView sdv_user_head;
    TextView tv_user_name,tv_description;
    ImageView iv_wechat,iv_wechat_moment,iv_qq,iv_qq_zone;
    ImageView iv_close;

    LinearLayout ll_qr_code;

    //goodsId由之前的页面传递进来，其余由接口返回
    String goodsId = "",content = "",mainPic="",title="",toUserName="",userName="",userHead="";

    public static SeeThanksBackFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("goodsId",goodsId);
        SeeThanksBackFragment fragment = new SeeThanksBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取之前的页面传递进来的数据
        Bundle args = getArguments();
        if(args !=null){
            goodsId = args.getString("goodsId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_back_see_thanks,container,false);
        setTitle("查看感谢");

        initView(root);
        // This first pass fills the layout from the defaults; initData runs again from onFinish
        // once the fields are set.
        initData();
        initListener();

        return attachToSwipeBack(root);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch runs on every onActivityCreated, so a rebuilt view requests the thanks again.
        postData(true);

    }

    private void initView(View root) {
        sdv_goods_pic_bg = root.findViewById(R.id.sdv_goods_pic_bg);
        rl_goods_info = root.findViewById(R.id.rl_goods_info);
        sdv_goods_pic = root.findViewById(R.id.sdv_goods_pic);
        sdv_user_head = root.findViewById(R.id.sdv_user_head);
        tv_user_name = root.findViewById(R.id.tv_user_name);
        tv_description = root.findViewById(R.id.tv_description);
        iv_wechat = root.findViewById(R.id.iv_wechat);
        iv_wechat_moment = root.findViewById(R.id.iv_wechat_moment);
        iv_qq = root.findViewById(R.id.iv_qq);
        iv_qq_zone = root.findViewById(R.id.iv_qq_zone);
        iv_close = root.findViewById(R.id.iv_close);

        //二维码
        ll_qr_code = root.findViewById(R.id.ll_qr_code);
    }

    private void initData() {

        //显示图片
        Common.showUrlBlur(sdv_goods_pic_bg,mainPic,1,1);
        Common.showPic(sdv_goods_pic,mainPic);
        //显示头像
        Common.showPic(sdv_user_head,userHead);
        tv_user_name.setText(userName);

        // The text is the receiver name, a fixed phrase, the title, another fixed phrase and then
        // the note. The two spans colour only the name and the title.
        String strings =  toUserName+"收到你送出的"+title+"并表示感谢："+content;
        SpannableString spanString = new SpannableString(strings);
        // The phrase before the title is six characters long. With a 3-character receiver name,
        // the first span covers 0 to 3 and the title span starts at 3 + 6 = 9. With an empty name,
        // the first span is empty and the title span starts at 6.
        spanString.setSpan(new ForegroundColorSpan(_mActivity.getResources().getColor(R.color.t01)), 0, toUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //6+toUserName.length()为标题的起始位置
        spanString.setSpan(new ForegroundColorSpan(_mActivity.getResources().getColor(R.color.t01)), 6+toUserName.length(),6+toUserName.length()+title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clearing before appending means the second initData call, after the reply, replaces the
        // placeholder text instead of adding to it.
        tv_description.setText("");
        tv_description.append(spanString);
    }

    private void initListener() {
        // All four share icons call the same share(). The app is picked in the system chooser, not
        // by the icon.
        iv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                share();

            }
        });
        iv_wechat_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                share();
            }
        });
        iv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                share();
            }
        });
        iv_qq_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                share();
            }
        });

        //关闭按钮
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing pops this page off the stack, the same as swiping back.
                pop();
            }
        });

    }


    //分享
    private void share() {
        //展示二维码
        ll_qr_code.setVisibility(View.VISIBLE);
        // The QR block is made visible before rl_goods_info is drawn, so the capture is taken
        // while it is shown.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtils.saveImage(createViewBitmap(rl_goods_info)))));
        shareIntent.setType("image/*");
        _mActivity.startActivity(Intent.createChooser(shareIntent, "请选择"));

    }

    @Override
    public void onResume() {
        // onResume runs when the page first shows and again when the chooser returns. Each time it
        // hides the QR block that share made visible for the capture.
        super.onResume();

        //隐藏二维码
        ll_qr_code.setVisibility(View.INVISIBLE);
        //在分享结束后不会出现二维码
    }

    /**
     * 初始化数据
     */
    private void postData(final Boolean isShowTip){
        MyRequestParams params = new MyRequestParams(_mActivity,this);
        //签名
        params.md5Sign();
        //手动完成网络请求
        HttpRequest.get("https://api.demo-backend.example/goods/gratitude/"+goodsId, params,new MyJsonHttpRequestCallback(_mActivity,isShowTip){
            @Override
            protected void onSuccess(JSONObject baseJson) {
                super.onSuccess(baseJson);
                // Only code 200 updates the fields. Otherwise they keep their previous values,
                // which on first load are the empty defaults, and onFinish still redraws.
                int code = baseJson.getInteger("code");
                if (200 == code) {
                    try {
                        // The fields are set in order inside one try. If toUserInfo or userInfo is
                        // missing, the exception is caught: fields set before it keep their new
                        // values and the rest keep their old ones.
                        JSONObject jsonObjectData = baseJson.getJSONObject("data");

                        // A text the server leaves out or returns as null is kept empty, since
                        // initData takes the span lengths from it.
                        mainPic = jsonObjectData.getString("mainPic");
                        content = Objects.toString(jsonObjectData.getString("content"), "");
                        title = Objects.toString(jsonObjectData.getString("title"), "");

                        //用户相关数据
                        toUserName = Objects.toString(jsonObjectData.getJSONObject("toUserInfo").getString("name"), "");
                        userName = jsonObjectData.getJSONObject("userInfo").getString("name");
                        userHead = jsonObjectData.getJSONObject("userInfo").getString("faceUrl");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                initData();
            }
        });
    }

    public Bitmap createViewBitmap(View v) {
        // The bitmap takes the view's measured width and height. This only works once the view has
        // been laid out, because a zero size makes createBitmap throw.
        Bitmap bm = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        v.draw(canvas);
        return bm;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

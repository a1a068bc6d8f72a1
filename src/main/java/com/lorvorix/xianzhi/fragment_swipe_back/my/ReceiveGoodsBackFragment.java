/*
 * Confirms receipt of an item with a thank-you note. The item id comes in through newInstance, and
 * the typed note is checked for length before a signed form POST sends both. On success the page
 * closes without setting a fragment result.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

/**
 * 确认收取
 */

public class ReceiveGoodsBackFragment extends BaseBackFragment{
    SimpleDraweeView sdv_goods_pic;
    EditText et_content;

    Button btn_confirm;

    //之前的页面传递进来的数据
    String goodsId;


    /**
     * The id travels in the arguments bundle and is read back in onCreate under the same key.
     * Without it, goodsId stays null.
     */
    public static ReceiveGoodsBackFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("goodsId",goodsId);
        ReceiveGoodsBackFragment fragment = new ReceiveGoodsBackFragment();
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
        View root = inflater.inflate(R.layout.fragment_back_receive_goods,container,false);
        initToolbarNav(root);
        setTitle("确认收取");

        initView(root);
        initListener();

        return attachToSwipeBack(root);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initView(View root) {
        sdv_goods_pic = root.findViewById(R.id.sdv_goods_pic);
        et_content = root.findViewById(R.id.et_content);

        btn_confirm = root.findViewById(R.id.btn_confirm);
    }

    private void initListener() {


        //上传数据
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploading();
            }
        });

    }



    /**
     * 上传数据
     */
    private void uploading() {
        // The note is trimmed before measuring, and length counts chars, so each Chinese character
        // counts as one. A three-character note gets the first tip, a 201-character one the
        // second, and anything from 5 to 200 passes.
        String content = et_content.getText().toString().trim();

        if (content.length() < 5) {
            BaseCommon.tip(_mActivity, "感谢要真诚哦，至少得5个字吧");
        }else if(content.length() > 200){
            BaseCommon.tip(_mActivity, "内容最多200字");
        }
        else {
            // Only the item id and the note are sent, and the form is signed after both parts are
            // added.
            MyRequestParams params = new MyRequestParams(_mActivity,this);
            params.addFormDataPart("goodsId",goodsId);
            params.addFormDataPart("content",content);

            //签名
            params.md5Sign();
            //模拟表单提交
            HttpRequest.post("https://api.demo-backend.example/receive/goods",params,new MyJsonHttpRequestCallback(_mActivity){
                @Override
                protected void onSuccess(JSONObject baseJson) {
                    super.onSuccess(baseJson);
                    int code = baseJson.getInteger("code");
                    if(200 == code){

                        // On code 200 the page closes without setting a result, so the caller
                        // receives no RESULT_OK. On any other code the page stays open with the
                        // note intact.
                        pop();

                    }
                }
            });
        }

    }
}

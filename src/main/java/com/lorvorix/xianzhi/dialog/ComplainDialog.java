/*
 * Report-reason picker: the constructor inflates the layout, attaches a ComplainAdapter list and
 * titles the dialog by type. showDialog fetches the reason list for that type from the server on
 * first use, fills the adapter and shows the dialog once the reply succeeds; later calls just show
 * it. Item taps go to the listener passed to setOnItemClickListener.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.ComplainAdapter;
import com.lorvorix.xianzhi.entity.ComplainBean;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.List;

public class ComplainDialog extends Dialog {
    Context mContext;
    TextView tv_title;
    RecyclerView rv_data;
    /**
     * Selects both the title and the reason list requested; 1 and 2 share a title, and any other
     * value keeps the layout's own title.
     */
    int type = 1;
    public ComplainAdapter complainAdapter;

    List<ComplainBean> listData;

    public ComplainDialog(Context context, int type) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        setContentView(R.layout.dialog_complain);
        this.mContext = context;
        this.type = type;
        initView();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_data = (RecyclerView) findViewById(R.id.rv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv_data.setLayoutManager(layoutManager);
        complainAdapter = new ComplainAdapter(mContext);
        rv_data.setAdapter(complainAdapter);
        initTitle();
    }

    private void initTitle() {
        switch (type) {
            case 1:
                tv_title.setText("选择举报类型");
                break;
            case 2:
                tv_title.setText("选择举报类型");
                break;
            case 3:
                tv_title.setText("选择交易纠纷类型");
                break;
        }
    }

    /**
     * Used when building the request parameters, so setCycleContext belongs before the first
     * showDialog.
     */
    HttpCycleContext cycleContext;

    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    public void showDialog() {
        // 首次显示时先从服务器加载原因列表
        if (listData == null) {
            getData();
        } else {
            show();
        }

    }

    private void getData() {
        MyRequestParams requestParams = new MyRequestParams(mContext, cycleContext);
        requestParams.md5Sign();
        // The callback casts mContext to Activity, so this dialog needs an Activity as its
        // context.
        HttpRequest.get("https://api.shop.example/complain/reasons/" + type, requestParams, new MyJsonHttpRequestCallback((Activity) mContext) {
            @Override
            protected void onSuccess(JSONObject resultJson) {
                super.onSuccess(resultJson);
                int code = resultJson.getInteger("code");
                // Any other code leaves the dialog hidden and listData unchanged.
                if (200 == code) {
                    JSONArray dataArray = resultJson.getJSONArray("data");
                    // A missing data array keeps listData null, so the next showDialog asks the
                    // server again instead of showing an empty list.
                    if (dataArray != null) {
                        listData = JSONArray.parseArray(dataArray.toJSONString(), ComplainBean.class);
                    }

                    if(listData!=null) {
                        // The adapter's list is replaced rather than appended to, so repeated
                        // loads don't duplicate reasons.
                        complainAdapter.getData().clear();
                        complainAdapter.getData().addAll(listData);
                    }
                    show();
                }
            }

        });

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        complainAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

}

/*
 * Shows the followed-users list from the follow/users endpoint in one request with no paging.
 * Refresh is the only pull gesture, and it reloads the whole list. onActivityCreated creates the
 * adapter once and calls getData, and each later refresh calls getData again. A successful
 * response replaces every row, and onFinish then stops the refresh indicator and sets the
 * empty-state panel.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.MyLikeAdapter;
import com.lorvorix.xianzhi.entity.MyLikeBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class MyLikeFragment extends BaseFragment {

    /**
     * Takes no arguments, since the request has no filter or page.
     */
    public static MyLikeFragment newInstance() {
        return new MyLikeFragment();
    }

    //==========================Property 非静态成员======================================
    MyLikeAdapter myLikeAdapter;

    //==========================View============================
    XRecyclerView xrv_data;

    //==========================Life============================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局
        View view = inflater.inflate(R.layout.in_xrecyclerview, container, false);

        //初始化View
        initView(view);
        //初始化当无数据的情况
        initNoData(view, R.string.no_goods_tip);
        //加载监听器
        initListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first pass creates the adapter and fetches. A rebuilt view reuses the kept adapter
        // and its rows without a new request.
        if (myLikeAdapter == null) {
            myLikeAdapter = new MyLikeAdapter(_mActivity);

            //******数据放这里
            getData();
        }

        xrv_data.setAdapter(myLikeAdapter);
    }


    //==========================Method============================
    private void initView(View view) {
        xrv_data = view.findViewById(R.id.xrv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        // Load-more is turned off because the endpoint returns the whole list at once, so
        // onLoadMore below is never needed.
        xrv_data.setLoadingMoreEnabled(false);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Sends the same request as the first load, and the full response replaces the
                // list.
                getData();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private void initListener() {

    }


    /**
     * 获取关注的用户列表
     */
    private void getData() {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.md5Sign();
        HttpRequest.get("https://api.shareapp.example/follow/users/",
                params, new MyJsonHttpRequestCallback(_mActivity) {
                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        if (200 == jsonObject.getInteger("code")) {
                            List<MyLikeBean> listData = null;

                            // Here the array sits directly under data, not under a nested data
                            // object as in the paged lists.
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            if (dataArray != null) {
                                listData = JSONArray.parseArray(dataArray.toJSONString(), MyLikeBean.class);
                            }

                            // Clears on every 200 response, so if the data array is missing or
                            // empty the result is an empty list and the no-data panel is shown.
                            myLikeAdapter.getData().clear();

                            if (!BaseCommon.empty(listData)) {
                                myLikeAdapter.getData().addAll(listData);
                            }
                            myLikeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Always stops the refresh indicator, because refresh is the only gesture
                        // this list allows.
                        xrv_data.refreshComplete();

                        // Decided from the rows left after onSuccess, so a failed request keeps
                        // the earlier rows and hides the panel if there were any.
                        if (myLikeAdapter.getData().size() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);//显示无数据
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

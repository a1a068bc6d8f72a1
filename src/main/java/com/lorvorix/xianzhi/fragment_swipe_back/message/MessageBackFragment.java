/*
 * Shows the server's message list for the type given to newInstance in an XRecyclerView.
 * onActivityCreated creates the adapter and requests the first page only once; pull-to-refresh
 * resets page to 1 and requests again. postData sends type and page as signed form data. It
 * replaces the adapter data on page 1 and appends on later pages, and onFinish stops the spinners
 * and toggles the empty view.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.message;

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
import com.lorvorix.xianzhi.adapter.MessageAdapter;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiMessageBean;

import indi.shengl.util.BaseCommon;

import java.util.List;

/**
 * 消息
 */

public class MessageBackFragment extends BaseBackFragment {

    /**
     * Kept across view re-creation, so the list survives going back to this page and is not
     * fetched again.
     */
    MessageAdapter messageAdapter;

    /**
     * One-based page number: onRefresh resets it and onLoadMore increments it, though load-more is
     * switched off in initView.
     */
    int page = 1;
    int type;

    XRecyclerView xrv_data;


    /**
     * The type goes into the arguments under "type"; onCreate reads it back, so it survives
     * re-creation.
     */
    public static MessageBackFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        MessageBackFragment fragment = new MessageBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_r, container, false);
        initToolbarNav(view);
        initNoData(view,R.string.no_goods_tip);
        setTitle("消息");
        initView(view, inflater, container);
        initListener();
        return attachToSwipeBack(view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request passes true as isShowTip; refreshes pass false. The adapter is
        // attached to the new recycler every time.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(_mActivity,type);
            postData(true);
        }
        xrv_data.setAdapter(messageAdapter);
    }

    //初始化title
    private void initTitle() {

    }

    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        // With load-more off, scrolling never calls onLoadMore, so only page 1 is ever requested.
        xrv_data.setLoadingMoreEnabled(false);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                postData(false);
            }
        });
    }

    private void initListener() {

    }


    private void postData(Boolean isShowTip) {
        final MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("type", type);
        params.addFormDataPart("page", page);
        params.md5Sign();
        HttpRequest.get("https://api.app-backend.example/messages", params, new MyJsonHttpRequestCallback(_mActivity,isShowTip) {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only code 200 touches the list; any other code leaves the data as it was.
                if (200 == jsonObject.getInteger("code")) {
                    try {
                        // The list is read from data.data. If that array is missing, listData
                        // stays null, but page 1 is still cleared. For example, a refresh that
                        // returns no array empties the list, and onFinish then shows the empty
                        // view.
                        JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                        List<ApiMessageBean> listData = null;
                        if (dataArray != null) {
                            listData = JSONArray.parseArray(dataArray.toJSONString(), ApiMessageBean.class);
                        }
                        if (page == 1) {
                            messageAdapter.getData().clear();
                        }
                        if (!BaseCommon.empty(listData)) {
                            messageAdapter.getData().addAll(listData);
                        }
                        messageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both spinners are stopped, whichever one started the request.
                xrv_data.refreshComplete();
                xrv_data.loadMoreComplete();

                // The empty view follows the adapter's size after each request, whether or not the
                // request updated the data.
                if(messageAdapter.getData().size()==0){
                    ll_no_data.setVisibility(View.VISIBLE);
                }else{
                    ll_no_data.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

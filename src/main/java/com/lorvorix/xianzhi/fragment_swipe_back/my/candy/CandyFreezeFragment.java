/*
 * Fetches a list of freeze records with a signed GET request and shows them in a pull-to-refresh
 * list. onCreateView sends the first request and then builds the list view. onActivityCreated
 * attaches one adapter that is kept across view rebuilds. Refresh and load-more both go through
 * postData. A response with code 200 replaces all rows in the adapter, and onFinish stops both
 * loading indicators.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.candy;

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
import com.lorvorix.xianzhi.adapter.CandyFreezeAdapter;
import com.lorvorix.xianzhi.entity.CandyFreezeBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class CandyFreezeFragment extends BaseFragment {

    XRecyclerView xrv_data;
    CandyFreezeAdapter candyFreezeAdapter;

    /**
     * Page counter: onRefresh sets it back to 1 and each onLoadMore adds 1, so after a refresh and
     * two load-mores it is 3.
     */
    int page = 1;

    public static CandyFreezeFragment newInstance() {
        return new CandyFreezeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_xrecyclerview, container, false);

        postData(false);

        initView(view);
        initNoData(view, R.string.no_goods_tip);
        initListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created once per fragment instance. When the view is inflated again, the
        // same adapter and its rows are attached to the new list, so nothing has to be refetched.
        if (candyFreezeAdapter == null) {
            candyFreezeAdapter = new CandyFreezeAdapter(_mActivity, CandyFreezeFragment.this);
        }
        xrv_data.setAdapter(candyFreezeAdapter);
    }

    private void initView(View view) {

        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);

        xrv_data.setRefreshProgressStyle(22);//设置刷新样式
        xrv_data.setLoadingMoreProgressStyle(7);// 设置加载更多动画

        // Both gestures call the same request. Its callback's onFinish clears the indicator that
        // started it.
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {

            public void onRefresh() {
                page = 1;
                postData(false);
            }

            public void onLoadMore() {
                page++;
                postData(false);
            }

        });

    }

    private void initListener() {

    }

    private void postData(final Boolean isShowTip) {

        MyRequestParams params = new MyRequestParams(_mActivity, CandyFreezeFragment.this);
        // The parameters are signed before they are handed to HttpRequest.get, so any parameter
        // added later would have to be added before this call.
        params.md5Sign();

        HttpRequest.get("https://api.candyshop.example/my/freeze/records", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // Only code 200 touches the adapter. Any other code leaves the rows that are
                // already shown.
                if (200 == jsonObject.getInteger("code")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // This stays null when the response has no "data" array. The clear below still
                    // runs, so such a response leaves the list empty.
                    List<CandyFreezeBean> listData = null;

                    if (dataArray != null) {
                        listData = JSONArray.parseArray(dataArray.toJSONString(), CandyFreezeBean.class);
                    }

                    /** 更新数据 */
                    candyFreezeAdapter.getData().clear();
                    // The list is cleared first and then refilled, so every successful response,
                    // including one from load-more, replaces the shown rows instead of adding to
                    // them.
                    if (!BaseCommon.empty(listData))
                        candyFreezeAdapter.getData().addAll(listData);

                    candyFreezeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both completion calls are made because the callback does not know whether a
                // refresh or a load-more started the request.
                xrv_data.loadMoreComplete();
                xrv_data.refreshComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

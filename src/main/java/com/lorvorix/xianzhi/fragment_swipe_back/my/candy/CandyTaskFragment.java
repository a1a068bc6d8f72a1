/*
 * Shows the list of candy missions from the same signed endpoint that the candy summary screen
 * reads, taking only the nested missions array. An optional "type" argument is read in onCreate.
 * The first request is sent only when the adapter is first created in onActivityCreated.
 * Pull-to-refresh sends the request again, and load-more is turned off. Each code-200 response
 * replaces all rows.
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
import com.lorvorix.xianzhi.adapter.CandyTaskAdapter;
import com.lorvorix.xianzhi.entity.CandyTaskBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class CandyTaskFragment extends BaseFragment {

    XRecyclerView xrv_data;
    CandyTaskAdapter candyTaskAdapter;

    /**
     * This is 0 unless the creating code supplied a "type" argument.
     */
    int type = 0;

    /**
     * The type is stored in the arguments bundle, not in a field, so Android can give it back when
     * it recreates the fragment and onCreate reads it again.
     */
    public static CandyTaskFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        CandyTaskFragment fragment = new CandyTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_xrecyclerview, container, false);

        initView(view);
        initNoData(view, R.string.no_goods_tip);
        initListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (candyTaskAdapter == null) {
            candyTaskAdapter = new CandyTaskAdapter(_mActivity);
            // The fetch is tied to adapter creation, so when a rebuilt view finds the adapter
            // already present it is only reattached and no second request is sent. This also makes
            // sure the adapter exists before onSuccess clears and fills it.
            postData(true);
        }
        xrv_data.setAdapter(candyTaskAdapter);
    }

    private void initView(View view) {

        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);

        xrv_data.setRefreshProgressStyle(22);//设置刷新样式
        xrv_data.setLoadingMoreProgressStyle(7);// 设置加载更多动画

        // Load-more is off because the whole mission list comes in one response. A refresh reloads
        // all of it.
        xrv_data.setLoadingMoreEnabled(false);

        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {

            public void onRefresh() {
                postData(false);
            }

            public void onLoadMore() {
                postData(false);
            }

        });
    }

    private void initListener() {

    }

    private void postData(final Boolean isShowTip) {

        MyRequestParams params = new MyRequestParams(_mActivity, CandyTaskFragment.this);
        params.md5Sign();

        HttpRequest.get("https://api.candyshop.example/my/candy", params, new MyJsonHttpRequestCallback(_mActivity) {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    // Missions are nested under data.missions. The other fields in data are read
                    // by the summary screen, not here.
                    JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("missions");
                    List<CandyTaskBean> listData = null;

                    if (dataArray != null) {
                        listData = JSONArray.parseArray(dataArray.toJSONString(), CandyTaskBean.class);
                    }

                    /** 更新数据 */
                    candyTaskAdapter.getData().clear();
                    // As in the freeze list, rows are cleared before new ones are added, so a
                    // response without missions leaves the list empty.
                    if (!BaseCommon.empty(listData))
                        candyTaskAdapter.getData().addAll(listData);

                    candyTaskAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are stopped, so the refresh spinner goes away whatever the
                // response held.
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

/*
 * Shows a paged list of topic entries, loaded from a signed GET endpoint into an XRecyclerView,
 * and opens an entry's detail screen through the parent MainFragment when it is tapped. The
 * adapter is built once in onActivityCreated, which also starts the first load. Pull-to-refresh
 * and load-more change the shared page field before each request. The response callback reads that
 * same field to decide whether to replace or append items and which spinner to stop. Page start
 * and end are reported to MobclickAgent under one name from onResume and onPause.
 */
package com.lorvorix.xianzhi.fragment.home;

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
import com.lorvorix.xianzhi.adapter.ActivityAdapter;
import com.lorvorix.xianzhi.entity.ActivityBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ActivityDetailsBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.List;

public class ActivityFragment extends BaseFragment {
    XRecyclerView xrv_data;
    ActivityAdapter activityAdapter;
    /**
     * One-based page number sent as "page"; the callback reads its current value when the response
     * arrives, not the value at request time.
     */
    int page = 1;


    public static ActivityFragment newInstance() {
        Bundle bundle = new Bundle();
        ActivityFragment fragment = new ActivityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_r, container, false);
        initToolbarNav(view);
        setTitle("专题精选");
        initView(view);
        initNoData(view, R.string.no_goods_tip);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is null only on first creation; when the view is rebuilt, the existing
        // adapter and its items are reattached without a new request.
        if (null == activityAdapter) {
            activityAdapter = new ActivityAdapter(_mActivity);
            activityAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // Navigation happens only when hosted inside MainFragment; otherwise the tap
                    // does nothing. The position indexes the adapter's own data list.
                    if (getParentFragment() instanceof MainFragment) {
                        ((MainFragment) getParentFragment()).start(ActivityDetailsBackFragment.newInstance(activityAdapter.getData().get(position).getId()));
                    }
                }
            });
            // Only this first load passes true for isShowTip; refresh and load-more pass false.
            postData(true);
        }
        xrv_data.setAdapter(activityAdapter);
    }


    private void initView(View view) {
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);
        LinearLayoutManager llm = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(llm);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onSuccess clear the old items before adding the new ones.
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; onFinish takes it back if the request
                // fails.
                page++;
                postData(false);
            }
        });
    }

    private void initListener() {

    }

    /**
     * 获取专题列表
     */
    private void postData(final Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("page", page);
        params.md5Sign();
        HttpRequest.get("https://api.shop.example/specials", params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
            // Belongs to this callback instance, so each request starts false; it is set only for
            // a code-200 response, and onFinish uses it to undo the page increment.
            boolean loaded;

            @Override
            protected void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Any other code leaves the list untouched and loaded false.
                if (200 == response.getInteger("code")) {
                    loaded = true;
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("data");
                    // Stays null when the inner "data" array is absent, and then nothing is
                    // appended.
                    List<ActivityBean> data = null;
                    if (jsonArray != null) {
                        data = JSONArray.parseArray(jsonArray.toJSONString(), ActivityBean.class);
                    }
                    // Example: a page-1 response of 10 items replaces the list, then a page-2
                    // response of 10 more brings it to 20.
                    if (page == 1) {
                        activityAdapter.getData().clear();
                    }
                    if (!BaseCommon.empty(data)) {
                        activityAdapter.getData().addAll(data);
                    }
                    activityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The empty-data view follows the adapter's size, so it also shows after a failed
                // first load.
                if (activityAdapter.getData().size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                } else {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // Page 1 means first load or refresh, whose header spinner is stopped; any other
                // page stops the footer spinner.
                if (page == 1) {
                    xrv_data.refreshComplete();
                } else {
                    xrv_data.loadMoreComplete();
                    // A page that did not come is asked for again by the next load-more.
                    if (!loaded) {
                        page--;
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Matches the onPageEnd call in onPause with the same name.
        MobclickAgent.onPageStart("Subject");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Subject");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}

/*
 * Lists courier companies fetched from the server and returns the tapped one to the fragment that
 * opened it. onActivityCreated builds the adapter once, with the caller's companyCode, and starts
 * the first load with isShowTip true; later view creations reuse that adapter and its list.
 * Pull-to-refresh and load-more rerun the same request with isShowTip false, and each reply
 * replaces the list rather than appending to it. A tap sends companyCode and companyName back as a
 * RESULT_OK fragment result and closes the screen.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods;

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
import com.lorvorix.xianzhi.adapter.LogisticsCompanyAdapter;
import com.lorvorix.xianzhi.entity.LogisticsCompanyBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.List;

/**
 * 快递公司列表
 */
public class LogisticsCompanyBackFragment extends BaseBackFragment {
    XRecyclerView xrv_data;

    LogisticsCompanyAdapter logisticsCompanyAdapter;
    /**
     * The caller's current choice, given to the adapter; empty by default when no arguments are
     * present.
     */
    String companyCode = "";

    public static LogisticsCompanyBackFragment newInstance(String companyCode) {
        Bundle args = new Bundle();
        args.putString("companyCode", companyCode);
        LogisticsCompanyBackFragment fragment = new LogisticsCompanyBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            companyCode = bundle.getString("companyCode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_common_r, container, false);
        // 初始化返回toolbar
        initToolbarNav(view);
        setTitle("选择快递公司");

        initView(view, inflater, container);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and its first load are created only once per instance, so the fetched list
        // survives the view being rebuilt.
        if (logisticsCompanyAdapter == null) {
            logisticsCompanyAdapter = new LogisticsCompanyAdapter(
                    _mActivity,
                    companyCode
            );
            logisticsCompanyAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    Bundle bundle = new Bundle();
                    // Position indexes adapter.getData() directly, the same list that postData
                    // clears and refills.
                    bundle.putString("companyCode", logisticsCompanyAdapter.getData().get(position).getCompanyCode());
                    bundle.putString("companyName", logisticsCompanyAdapter.getData().get(position).getCompanyName());
                    // RESULT_OK matches the resultCode check in
                    // DeliverGoodsBackFragment.onFragmentResult; the result must be set before pop
                    // so it is delivered.
                    setFragmentResult(RESULT_OK, bundle);
                    pop();
                }
            });
            postData(true);
        }
        // Set on every call because xrv_data is a new view after each onCreateView, even when the
        // adapter is reused.
        xrv_data.setAdapter(logisticsCompanyAdapter);
    }

    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);

        xrv_data.setLayoutManager(layoutManager);
        xrv_data.setRefreshProgressStyle(22);// 刷新样式
        xrv_data.setLoadingMoreProgressStyle(7);// 加载样式
        // Both gestures reload the whole list, since the request carries no page or offset; a
        // load-more therefore replaces the list with the same companies.
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                postData(false);
            }

            @Override
            public void onLoadMore() {
                postData(false);
            }
        });
    }

    private void initListener() {
    }

    /**
     * isShowTip is handed to the callback; it is true only for the first load from
     * onActivityCreated.
     */
    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(
                _mActivity, this);
        params.md5Sign();
        HttpRequest.get("https://api.app.example/logistics/company", params,
                new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
                    @Override
                    protected void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        if (200 == jo.getInteger("code")) {
                            try {
                                JSONArray dataArray = jo.getJSONArray("data");
                                // Stays null when the reply has no data array, so the list below
                                // is cleared and left empty.
                                List<LogisticsCompanyBean> listData = null;
                                if (dataArray != null) {
                                    listData = JSONArray.parseArray(
                                            dataArray.toJSONString(),
                                            LogisticsCompanyBean.class);
                                }
                                // 刷新清空list
                                logisticsCompanyAdapter.getData().clear();

                                // Adds nothing for a null or empty list, leaving the cleared
                                // adapter empty.
                                if (!BaseCommon.empty(listData)) {
                                    logisticsCompanyAdapter.getData().addAll(listData);
                                }
                                logisticsCompanyAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are ended in onFinish, so whichever gesture started the
                        // request, its spinner stops whether or not the reply was used.
                        xrv_data.refreshComplete();
                        xrv_data.loadMoreComplete();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

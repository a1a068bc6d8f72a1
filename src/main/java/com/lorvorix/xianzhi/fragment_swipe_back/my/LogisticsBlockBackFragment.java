/*
 * Shows shipment tracking for one goods item: a header with the receiver, address, courier and
 * tracking number, above a list of trace entries. The goods id comes from newInstance's arguments.
 * onActivityCreated creates the adapter and loads once, and pull-to-refresh reloads. postData
 * fetches the record, fills the header bean and the trace list, and its onFinish hides the no-data
 * view once traces exist and stops the list indicators.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.LogisticsAdapter;
import com.lorvorix.xianzhi.entity.LogisticsBean;
import com.lorvorix.xianzhi.entity.LogisticsUserInfoBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

/**
 * 物流信息
 **/

public class LogisticsBlockBackFragment extends BaseBackFragment {

    XRecyclerView xrv_data;
    TextView tv_user_info;

    /**
     * Read from the arguments in onCreate and sent as the goodsId of every request.
     */
    String goodsId;

    public static LogisticsBlockBackFragment newInstance(String goodsId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        LogisticsBlockBackFragment fragment = new LogisticsBlockBackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            goodsId = bundle.getString("goodsId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_logistics, container, false);
        initToolbarNav(v);
        setTitle("物流信息");
        initView(v, inflater, container);
        initNoData(v, R.string.no_logistics_tip);
        // The no-data view starts visible on each new view and is hidden only once traces are
        // loaded.
        ll_no_data.setVisibility(View.VISIBLE);
        initListener();

        return attachToSwipeBack(v);
    }

    LogisticsAdapter logisticsAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first creation loads with the tip flag true. Later recreated views reuse the adapter
        // and the loaded data without sending a new request.
        if (null == logisticsAdapter) {
            logisticsAdapter = new LogisticsAdapter(_mActivity);
            postData(true);
        } else if (null != logisticsUserInfo) {
            // The recreated view shows the loaded receiver and courier, and no no-data view over
            // loaded traces.
            initData();
            if (logisticsAdapter.getData().size() > 0) {
                ll_no_data.setVisibility(View.GONE);
            }
        }
        xrv_data.setAdapter(logisticsAdapter);
    }

    private void initView(View v, LayoutInflater inflater, ViewGroup container) {
        xrv_data = v.findViewById(R.id.xrv_data);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(linearLayoutManager);

        // tv_user_info lives in a header view of the list, so it scrolls together with the traces.
        View view = inflater.inflate(R.layout.in_logistics_info_head, container, false);
        tv_user_info = view.findViewById(R.id.tv_user_info);
        xrv_data.addHeaderView(view);

        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        // With load-more disabled, refresh is the path that reloads. Both listeners call
        // postData(false), which fetches the whole record again without the tip.
        xrv_data.setLoadingMoreEnabled(false);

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
     * Holds the prefixed tracking-number line built in postData; empty until the first successful
     * load.
     */
    String logisticCode = "";

    /**
     * Needs logisticsUserInfo to be set. The text has four lines: name and phone separated by two
     * spaces; province, city, county and address joined by spaces; the courier name; then the
     * tracking line from logisticCode.
     */
    private void initData() {
        String name = "收货人：" + logisticsUserInfo.getName() + "  " + logisticsUserInfo.getPhone() + "\n";
        String address = "收货地址： " + logisticsUserInfo.getProvince() + " " + logisticsUserInfo.getCity() + " " + logisticsUserInfo.getCounty() + " " + logisticsUserInfo.getAddress() + "\n";
        String companyName = "快递公司：" + logisticsUserInfo.getCompanyName() + "\n";
        tv_user_info.setText(name + address + companyName + logisticCode);
    }

    LogisticsUserInfoBean logisticsUserInfo;

    /**
     * 获取物流信息
     */
    private void postData(final Boolean isShowTip) {
        // isShowTip is passed on to the callback: the first load uses true and refreshes use
        // false.
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("goodsId", goodsId);

        params.md5Sign();
        HttpRequest.get("https://api.market.example/logistics/info", params,
                new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        if (200 == jsonObject.getInteger("code")) {
                            try {
                                // The header bean comes from data.info and the tracking number
                                // from data.LogisticCode. When the Traces array is missing,
                                // listData stays null, so the list is cleared and stays empty.
                                logisticsUserInfo = JSONObject.parseObject(jsonObject.getJSONObject("data").getJSONObject("info").toJSONString(), LogisticsUserInfoBean.class);
                                logisticCode = "快递单号： " + jsonObject.getJSONObject("data").getString("LogisticCode");
                                JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("Traces");
                                List<LogisticsBean> listData = null;
                                if (null != dataArray) {
                                    listData = JSONArray.parseArray(dataArray.toJSONString(), LogisticsBean.class);
                                }
                                // Old traces are cleared before the new ones are added, so a
                                // refresh replaces the list instead of appending to it.
                                logisticsAdapter.getData().clear();
                                if (!BaseCommon.empty(listData)) {
                                    logisticsAdapter.getData().addAll(listData);
                                }
                                logisticsAdapter.notifyDataSetChanged();
                                initData();
                            } catch (Exception e) {
                                // A parse failure is only printed; fields set before the failure
                                // keep their new values.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the no-data view when any trace exists, then stops both the
                        // refresh and load-more indicators so the list stops showing progress.
                        if (logisticsAdapter.getData().size() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                        }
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

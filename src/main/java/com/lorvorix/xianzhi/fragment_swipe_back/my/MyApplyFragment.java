/*
 * Shows a list of goods from the my/apply endpoint that can be pulled to refresh and scrolled to
 * load more, optionally filtered by a status code chosen at creation. newInstance stores that code
 * in the arguments and onCreate reads it back. onActivityCreated makes the adapter once and sends
 * the first request; after that, XRecyclerView's pull gestures call postData. The page field and
 * the adapter's list are shared between those gestures and each request callback, which uses the
 * page to choose between replacing and appending rows and to undo a failed load-more.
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
import com.lorvorix.xianzhi.adapter.MyApplyAdapter;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiMyGoodsBean;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class MyApplyFragment extends BaseFragment {

    /**
     * Passes the status code through the arguments bundle, which Android restores when it
     * re-creates the fragment; 0 asks for the unfiltered list.
     */
    public static MyApplyFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        MyApplyFragment fragment = new MyApplyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //==========================Property 非静态成员======================================
    int type = 0;
    /**
     * Next page to ask for, starting at 1: a refresh resets it to 1, a load-more raises it, and
     * onFinish lowers it again after a failed load-more.
     */
    int page = 1;
    /**
     * Created once per fragment instance and kept when the view is rebuilt, so a new view shows
     * the rows already loaded.
     */
    MyApplyAdapter myApplyAdapter;

    //==========================View============================
    XRecyclerView xrv_data;

    //==========================Life============================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局
        View view = inflater.inflate(R.layout.in_xrecyclerview, container, false);

        //初始化View
        initView(view, inflater, container);
        //初始化当无数据的情况
        initNoData(view, R.string.no_goods_tip);
        //加载监听器
        initListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first pass creates the adapter and sends the first request with isShowTip true,
        // while pulls send false. Later passes reuse the adapter without fetching again.
        if (myApplyAdapter == null) {
            myApplyAdapter = new MyApplyAdapter(_mActivity, this);

            //*****数据放这里
            postData(true);
        }

        // Sets the empty-state panel from the rows held now; onFinish sets it again when each
        // request ends.
        if (myApplyAdapter.getData().size() > 0) {
            ll_no_data.setVisibility(View.GONE);
        } else {
            ll_no_data.setVisibility(View.VISIBLE);//显示无数据
        }

        xrv_data.setAdapter(myApplyAdapter);
    }


    //==========================Method============================
    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        xrv_data = view.findViewById(R.id.xrv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onSuccess clear the old rows before adding the fresh first
                // page.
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
     * 获取物品列表
     *
     * @param isShowTip
     */
    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        // Type 0 sends no status part at all; any other value is sent as the status filter.
        if (0 != type) {
            params.addFormDataPart("status", type);
        }
        params.addFormDataPart("page", page);
        params.md5Sign();
        HttpRequest.get("https://api.shareapp.example/my/apply",
                params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
                    // Each postData call builds a new callback, so this flag starts false for
                    // every request; it is set on a 200 response and read in onFinish.
                    boolean loaded;

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        if (200 == jsonObject.getInteger("code")) {
                            loaded = true;
                            try {
                                List<ApiMyGoodsBean> listData = null;

                                // Rows sit under data, then data again. If parsing throws here,
                                // the clear below is never reached, so earlier rows stay.
                                JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                                if (dataArray != null) {
                                    listData = JSONArray.parseArray(dataArray.toJSONString(), ApiMyGoodsBean.class);
                                }

                                // Page 1 replaces the list and later pages append. For example,
                                // page 2 with 10 rows after a first page of 10 leaves 20 rows.
                                if (page == 1) {
                                    myApplyAdapter.getData().clear();
                                }
                                if (!BaseCommon.empty(listData)) {
                                    myApplyAdapter.getData().addAll(listData);//添加到集合
                                }
                                myApplyAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Sets the panel and the pull indicators here, after onSuccess has had its
                        // chance to change the list.
                        super.onFinish();
                        if (myApplyAdapter.getData().size() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);//显示无数据
                        }

                        if (page == 1) {
                            xrv_data.refreshComplete();
                        } else {
                            xrv_data.loadMoreComplete();
                            // A page that did not come is asked for again by the next load-more.
                            if (!loaded) {
                                // For example, with page 3 shown a load-more sets page to 4; if
                                // that request fails, page goes back to 3 and the next load-more
                                // asks for 4 again.
                                page--;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

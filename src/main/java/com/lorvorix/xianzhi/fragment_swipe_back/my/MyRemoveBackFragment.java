/*
 * Shows a full-screen list with a back button and swipe-back, titled for removed goods. It reads
 * the same my/share endpoint as MyGiveFragment but always sends a fixed opStatus instead of a
 * status chosen by the caller. onCreateView builds the toolbar, list and empty panel and wraps the
 * view for swipe-back. onActivityCreated creates the adapter once and sends the first request. The
 * page field and the adapter's list are shared between the refresh and load-more handlers and each
 * request callback, which replaces or appends rows and undoes a failed load-more.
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
import com.lorvorix.xianzhi.adapter.MyRemoveAdapter;
import com.lorvorix.xianzhi.adapter.MyShareGoodsBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class MyRemoveBackFragment extends BaseBackFragment {

    /**
     * Takes no arguments because the request filter is fixed inside postData.
     */
    public static MyRemoveBackFragment newInstance() {
        return new MyRemoveBackFragment();
    }

    //==========================Property 非静态成员======================================
    int page = 1;
    MyRemoveAdapter myRemoveAdapter;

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
        View view = inflater.inflate(R.layout.fragment_common_r, container, false);
        //初始化顶部toolbar
        initToolbarNav(view);
        setTitle("已下架的");

        //初始化View
        initView(view, inflater, container);
        //初始化当无数据的情况
        initNoData(view, R.string.no_goods_tip);
        //加载监听器
        initListener();
        // The wrapped view from attachToSwipeBack is returned instead of the inflated one, which
        // adds swipe-to-close to this screen.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created once per fragment and the first request is sent with isShowTip
        // true; a rebuilt view reuses the adapter and rows without fetching.
        if (myRemoveAdapter == null) {
            myRemoveAdapter = new MyRemoveAdapter(_mActivity, this);
            // The adapter gets this fragment both in its constructor and through setCycleContext.
            myRemoveAdapter.setCycleContext(this);
            postData(true);
        }

        xrv_data.setAdapter(myRemoveAdapter);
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
        params.addFormDataPart("page", page);
        // opStatus is the only filter this screen sends, and it is the same value on every
        // request, with no status part.
        params.addFormDataPart("opStatus", "3");
        params.md5Sign();
        HttpRequest.get("https://api.shareapp.example/my/share",
                params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
                    // Starts false for each request because each postData call makes a new
                    // callback; set once a 200 response arrives.
                    boolean loaded;

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        if (200 == jsonObject.getInteger("code")) {
                            loaded = true;
                            try {
                                List<MyShareGoodsBean> listData = null;

                                // Rows are under data, then data again. If this throws, the clear
                                // below is skipped and the old rows remain.
                                JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                                if (dataArray != null) {
                                    listData = JSONArray.parseArray(dataArray.toJSONString(), MyShareGoodsBean.class);
                                }

                                // Page 1 replaces the rows and later pages append. For example, a
                                // refresh that returns 6 rows replaces any 30 rows shown before
                                // with those 6.
                                if (page == 1) {
                                    myRemoveAdapter.getData().clear();
                                }
                                if (!BaseCommon.empty(listData)) {
                                    myRemoveAdapter.getData().addAll(listData);//添加到集合
                                }
                                myRemoveAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Set after every request ends, based on the rows left after onSuccess, if
                        // it ran.
                        if (myRemoveAdapter.getData().size() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);//显示无数据
                        }

                        // Page 1 means the request came from the first load or a refresh, so the
                        // refresh indicator is the one to stop.
                        if (page == 1) {
                            xrv_data.refreshComplete();
                        } else {
                            xrv_data.loadMoreComplete();
                            // A page that did not come is asked for again by the next load-more.
                            if (!loaded) {
                                // For example, a failed load-more for page 2 sets page back to 1.
                                // A later refresh or load-more then starts from the right page.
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

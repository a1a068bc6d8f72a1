/*
 * Shows a paged list of goods the user has praised, in a fragment that can be closed by swiping
 * back. onCreateView builds the toolbar, the list and the empty-state view, and onActivityCreated
 * creates the adapter only once and starts the first fetch. The shared page counter is reset by
 * pull-to-refresh and advanced by load-more. postData's callback reads that counter to decide
 * whether to replace or append rows and which spinner to stop.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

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
import com.lorvorix.xianzhi.adapter.GoodsAdapter;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsListBean;

import indi.shengl.util.BaseCommon;

import java.util.List;

/**
 *
 * 环比支持下拉返回的Fragment
 */
public class GoodsBackFragment extends BaseBackFragment {
    XRecyclerView xrv_data;
    GoodsAdapter goodsAdapter;

    int type = 0;
    int page = 1;

    /**
     * Puts type into the arguments bundle under "type", so the value is kept when the framework
     * re-creates the fragment.
     */
    public static GoodsBackFragment newInstance(int type) {

        Bundle args = new Bundle();
        args.putInt("type",type);
        GoodsBackFragment fragment = new GoodsBackFragment();
        fragment.setArguments(args);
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
        setTitle("我赞赏的");
        initView(view);
        initNoData(view,R.string.no_goods_tip);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives the view, so when the view is rebuilt the existing rows are
        // attached again without another request.
        if(null==goodsAdapter){
            goodsAdapter = new GoodsAdapter(_mActivity);
            postData(true);
        }
        xrv_data.setAdapter(goodsAdapter);
    }


    private void initView(View view) {
        xrv_data = view.findViewById(R.id.xrv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the callback clear the old rows before adding the new ones.
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // The counter moves ahead before the request; onFinish steps it back if that page
                // never arrived.
                page++;
                postData(false);
            }
        });

    }

    private void initListener() {

    }

    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity,this);

        params.addFormDataPart("page",page);
        params.md5Sign();
        HttpRequest.get("https://api.goodsapp.example/my/praise", params, new MyJsonHttpRequestCallback(_mActivity,isShowTip) {
            // Set only when the server answers code 200, and read in onFinish to tell a delivered
            // page from a failed one.
            boolean loaded;

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                Integer codeInt = jsonObject.getInteger("code");
                if(200==codeInt){
                    loaded = true;
                    try {

                        // Rows sit in a nested data.data array. If the array is absent, listData
                        // stays null and nothing is added, but page 1 still clears the list. A
                        // missing data object throws, and the catch leaves the list as it was.
                        JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                        List<ApiGoodsListBean> listData = null;
                        if(null!=dataArray){
                            listData= JSONArray.parseArray(dataArray.toJSONString(),ApiGoodsListBean.class);
                        }
                        // For example, a refresh (page 1) replaces every row, while a load-more
                        // for page 3 appends to the rows already shown.
                        if(page ==1){
                            goodsAdapter.getData().clear();
                        }
                        if(!BaseCommon.empty(listData)){
                            goodsAdapter.getData().addAll(listData);
                        }
                        goodsAdapter.notifyDataSetChanged();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The empty view depends on the adapter's total, so a failed load-more with rows
                // already shown keeps it hidden.
                if(goodsAdapter.getData().size()>0){
                    ll_no_data.setVisibility(View.GONE);
                }else {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // Page 1 means a first load or a refresh, so the refresh spinner is the one
                // running.
                if(page ==1){
                    xrv_data.refreshComplete();
                }else{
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
    public void onDestroy() {
        super.onDestroy();

    }
}

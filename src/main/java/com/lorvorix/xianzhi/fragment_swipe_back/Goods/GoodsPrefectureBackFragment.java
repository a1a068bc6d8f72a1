/*
 * Shows the goods of one prefecture as a paged list, with a header switch that narrows the list to
 * items sent with status 1. newInstance packs the prefecture id and name into the arguments,
 * onCreate unpacks them, and onCreateView builds the title, list and header. Pull-to-refresh,
 * load-more and the switch each change the shared page and status fields and then call postData,
 * which sends a signed GET and merges the reply into the one adapter. Each reply is checked
 * against the page and status it was sent with, so only the latest request changes the list.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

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
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class GoodsPrefectureBackFragment extends BaseBackFragment {
    XRecyclerView xrv_data;

    Switch switch_status;

    GoodsAdapter goodsAdapter;

    int page = 1;

    Boolean status = false;

    String prefectureId = "";
    String prefectureName = "";


    /**
     * The keys "id" and "prefectureName" are the ones onCreate reads back, so renaming one side
     * alone leaves the fields unset.
     */
    public static GoodsPrefectureBackFragment newInstance(String id, String name) {

        Bundle args = new Bundle();
        args.putString("id",id);
        args.putString("prefectureName",name);
        GoodsPrefectureBackFragment fragment = new GoodsPrefectureBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            prefectureId = args.getString("id");
            prefectureName = args.getString("prefectureName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_r, container, false);
        initToolbarNav(view);
        setTitle(prefectureName);

        // initView must come before initListener, since the listener is attached to the switch
        // that initView finds in the header it inflates.
        initView(view,inflater,container);
        initNoData(view,R.string.no_goods_tip);
        initListener();

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives the view: it is built and filled only the first time, and when the
        // view is rebuilt later the same adapter, with its loaded list, goes on the new list
        // without a new request.
        if(goodsAdapter == null){
            goodsAdapter = new GoodsAdapter(_mActivity);
            goodsAdapter.setCycleContext(this);
            postData(Boolean.TRUE);
        }
        xrv_data.setAdapter(goodsAdapter);
    }

    private void initView(View view, LayoutInflater inflater, ViewGroup container){
        xrv_data = view.findViewById(R.id.xrv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);

        View headView = inflater.inflate(R.layout.in_prefecture_head, container, false);

        switch_status = headView.findViewById(R.id.switch_status);

        xrv_data.addHeaderView(headView);

        // XRecyclerView progress style ids
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);

        // Both handlers set page before calling postData, which reads it into the request and into
        // the callback's sentPage; refresh starts again at 1 and each load-more adds one, so from
        // page 2 a load-more asks for page 3.
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                postData(Boolean.FALSE);
            }

            @Override
            public void onLoadMore() {
                page++;
                postData(Boolean.FALSE);
            }
        });
    }

    private void initListener(){
        switch_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A filter change restarts at page 1 so the reply replaces the list instead of
                // appending to it, and, unlike the pull gestures, passes true as the tip flag.
                status = isChecked;
                page = 1;
                postData(Boolean.TRUE);
            }
        });
    }

    private void postData(Boolean isShowTip){
        MyRequestParams params = new MyRequestParams(_mActivity,this);
        params.addFormDataPart("page",page);
        // The status part is added only while the switch is on; with it off the request carries no
        // status. md5Sign is called after every part is added.
        if(status){
            params.addFormDataPart("status",1);
        }
        params.addFormDataPart("prefectureId",prefectureId);
        params.md5Sign();

        HttpRequest.get("https://api.goods-app.example/prefectures/goods", params, new MyJsonHttpRequestCallback(_mActivity,isShowTip){
            // The page and filter this request was sent for; a response that comes after a
            // refresh or the switch changed them is dropped.
            int sentPage = page;
            boolean sentStatus = status;
            boolean loaded;

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // status is a Boolean and sentStatus a boolean, so == unboxes and compares values;
                // loaded records an accepted reply for onFinish.
                if(200 == jsonObject.getInteger("code") && sentPage == page && sentStatus == status){
                    loaded = true;
                    JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                    List<ApiGoodsListBean> listData = null;
                    if(dataArray != null){
                        listData = JSONArray.parseArray(dataArray.toJSONString(),ApiGoodsListBean.class);
                    }

                    // Page 1 replaces the shown list, later pages append, so a refresh or filter
                    // change drops what was shown before.
                    if(page == 1){
                        goodsAdapter.getData().clear();
                    }

                    if(!BaseCommon.empty(listData)){
                        goodsAdapter.getData().addAll(listData);
                    }

                    goodsAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The empty-state view follows the adapter's list after each request, so a
                // rejected reply on a non-empty list keeps the list shown.
                if(goodsAdapter.getData().size() > 0){
                    ll_no_data.setVisibility(View.GONE);
                }else{
                    ll_no_data.setVisibility(View.VISIBLE);
                }

                // The spinner to stop is chosen by the current page. For example, load-more raises
                // page to 4, the reply fails, loaded stays false and sentPage 4 equals page, so
                // page returns to 3 and the next load-more asks for 4 again.
                if(page == 1){
                    xrv_data.refreshComplete();
                }else{
                    xrv_data.loadMoreComplete();
                    // A page that did not come is asked for again by the next load-more.
                    if (!loaded && sentPage == page) {
                        page--;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to MobclickAgent under the same label, paired across
        // onResume and onPause.
        MobclickAgent.onPageStart("Type");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Type");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

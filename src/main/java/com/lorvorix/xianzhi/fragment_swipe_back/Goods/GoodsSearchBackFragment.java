/*
 * Runs a keyword search for goods and shows the results as a paged list, with a header switch that
 * narrows them to items sent with status 1. The first keyword comes from the arguments and is
 * shown in tv_keyword; from then on every request reads the keyword from that text view, not from
 * the field. Tapping the keyword opens the history fragment for a result, and the keyword it
 * returns replaces the shown text and restarts at page 1. Refresh, load-more, the switch and a new
 * keyword all set page and status before postData sends a signed POST, whose reply is checked
 * against what was sent before it touches the adapter.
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
import android.widget.TextView;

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

public class GoodsSearchBackFragment extends BaseBackFragment{
    XRecyclerView xrv_data;
    TextView tv_keyword,btn_cancel;

    Switch switch_status;

    GoodsAdapter goodsAdapter;

    int page = 1;

    Boolean status = false;

    String keyword = "";


    public static GoodsSearchBackFragment newInstance(String key) {

        Bundle args = new Bundle();
        args.putString("keyword",key);
        GoodsSearchBackFragment fragment = new GoodsSearchBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("keyword");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_search, container, false);

        initView(view,inflater,container);
        initHistory(view);
        initNoData(view,R.string.no_goods_tip);
        // initListener needs initView and initHistory to have found the switch, the cancel button
        // and the keyword view first.
        initListener();

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built only once per fragment instance; a rebuilt view gets the same adapter and its list
        // back without a new request.
        if(goodsAdapter == null){
            goodsAdapter = new GoodsAdapter(_mActivity);
            goodsAdapter.setCycleContext(this);
            goodsAdapter.notifyDataSetChanged();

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

        // Each handler sets page before postData reads it: refresh goes back to 1, load-more adds
        // one.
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

    private void initHistory(View view){
        tv_keyword = view.findViewById(R.id.tv_keyword);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        // Only the display is set here, but since postData reads this text, this line is what
        // makes the argument keyword the first search.
        tv_keyword.setText(keyword);
    }

    private void initListener(){
        switch_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                status = isChecked;
                page = 1;
                postData(Boolean.TRUE);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        tv_keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 makes the history fragment hand the chosen keyword back instead of
                // opening a new search; 100 is the request code onFragmentResult looks for.
                startForResult(GoodsSearchHistoryBackFragment.newInstance(1),100);
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Only an OK result for request 100 is used; its keyword becomes the shown text, page goes
        // back to 1 and the switch setting is kept.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100:
                    tv_keyword.setText(data.getString("keyword"));
                    page = 1;
                    postData(Boolean.TRUE);
                    break;
            }
        }
    }

    private void postData(Boolean isShowTip){
        // Whitespace is trimmed; a blank keyword shows a tip and sends nothing; the spinner stops
        // and a load-more's page goes back, so page and list stay unchanged.
        String keyword = tv_keyword.getText().toString().trim();
        if(keyword.length() == 0){
            BaseCommon.tip(_mActivity,"请输入搜索文字");
            if(page == 1){
                xrv_data.refreshComplete();
            }else{
                xrv_data.loadMoreComplete();
                page--;
            }
            return;
        }

        // Parts are the page, status 1 only while the switch is on, and the keyword; md5Sign comes
        // after all of them.
        MyRequestParams params = new MyRequestParams(_mActivity,this);

        params.addFormDataPart("page",page);
        if(status){
            params.addFormDataPart("status",1);
        }

        params.addFormDataPart("keyword",keyword);

        params.md5Sign();
        HttpRequest.post("https://api.goods-app.example/search/goods", params, new MyJsonHttpRequestCallback(_mActivity,isShowTip){
            // The page and filter this request was sent for; a response that comes after a
            // refresh, the switch or a new keyword changed them is dropped.
            int sentPage = page;
            boolean sentStatus = status;
            boolean loaded;

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // Besides code 200, page and status, the captured keyword must still equal the
                // trimmed text, so a reply for a keyword replaced while it was in flight is
                // ignored; loaded marks an accepted reply for onFinish.
                if(200 == jsonObject.getInteger("code") && sentPage == page && sentStatus == status
                        && keyword.equals(tv_keyword.getText().toString().trim())){
                    loaded = true;
                    JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                    List<ApiGoodsListBean> listData = null;
                    // Without the inner data array listData stays null and nothing is appended,
                    // though page 1 still clears the list.
                    if(dataArray != null){
                        listData = JSONArray.parseArray(dataArray.toJSONString(),ApiGoodsListBean.class);
                    }

                    // Page 1 replaces the results; later pages append.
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
                // rejected reply leaves whatever was shown before.
                if(goodsAdapter.getData().size() > 0){
                    ll_no_data.setVisibility(View.GONE);
                }else{
                    ll_no_data.setVisibility(View.VISIBLE);
                }

                // The spinner is chosen by the current page. For example, load-more moves page
                // from 1 to 2, the reply fails, loaded stays false and sentPage equals page, so
                // page returns to 1 and the next load-more asks for 2 again.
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
    public void onDestroy() {
        super.onDestroy();
    }
}

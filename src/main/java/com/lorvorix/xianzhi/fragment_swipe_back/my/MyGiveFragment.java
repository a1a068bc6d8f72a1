/*
 * Shows a paged list of goods from the my/share endpoint that can be pulled to refresh and
 * scrolled to load more, optionally filtered by a status code given at creation. For the
 * unfiltered list (type 0) it also adds a header row whose tap opens MyRemoveBackFragment through
 * the parent fragment. newInstance and onCreate carry the type, onCreateView builds the list,
 * header and tap handler in that order, and onActivityCreated creates the adapter once and sends
 * the first request. The page field and the adapter's list are shared between XRecyclerView's
 * gesture handlers and each request callback, which uses the page to replace or append rows and to
 * undo a failed load-more.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.MyGiveAdapter;
import com.lorvorix.xianzhi.adapter.MyShareGoodsBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class MyGiveFragment extends BaseFragment {

    /**
     * Keeps the status code in the arguments so it comes back when Android re-creates the
     * fragment; 0 means no filter and also turns on the header row.
     */
    public static MyGiveFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        MyGiveFragment fragment = new MyGiveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //==========================Property 非静态成员======================================
    int type = 0;
    /**
     * Page to ask for next, starting at 1; a refresh resets it, a load-more raises it, and
     * onFinish lowers it after a failed load-more.
     */
    int page = 1;
    /**
     * Kept for the life of the fragment rather than the view, which lets onActivityCreated tell a
     * first start from a view rebuild.
     */
    MyGiveAdapter myGiveAdapter;

    //==========================View============================
    XRecyclerView xrv_data;
    //已下架的物品
    LinearLayout ll_goods_sold_out;

    //==========================Life============================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
    }

    /**
     * initView must run before initListener, because the tap handler is attached to the header
     * view that initView inflates.
     */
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
        // The adapter outlives the view, so a rebuilt view reuses the loaded list and does not
        // send a new request; its empty-state panel is set here from the kept list instead.
        if (myGiveAdapter == null) {
            myGiveAdapter = new MyGiveAdapter(_mActivity,this);
            // The first request passes isShowTip true; refresh and load-more pass false.
            postData(true);
        } else {
            ll_no_data.setVisibility(myGiveAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
        }

        xrv_data.setAdapter(myGiveAdapter);
    }


    //==========================Method============================
    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        xrv_data = view.findViewById(R.id.xrv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);

        //添加头部
        if (type == 0) {
            // Only the unfiltered list gets the header. For any other type ll_goods_sold_out stays
            // null, which is why initListener checks it.
            View headView = inflater.inflate(R.layout.in_my_give_head, container, false);
            ll_goods_sold_out = headView.findViewById(R.id.ll_goods_sold_out);
            // The header scrolls as the first row of the list, above the adapter's items.
            xrv_data.addHeaderView(headView);
        }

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
        //点击打开已下架的物品
        if (ll_goods_sold_out != null) {
            ll_goods_sold_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the next screen goes through the parent's start, so a tap does
                    // nothing when the parent is not a MyGiveBackFragment.
                    if (getParentFragment() instanceof MyGiveBackFragment) {
                        ((MyGiveBackFragment)getParentFragment()).start(MyRemoveBackFragment.newInstance());
                    }
                }
            });
        }

    }


    /**
     * 获取物品列表
     *
     * @param isShowTip
     */
    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("page", page);
        // Type 0 sends only the page, so the server gets no status filter.
        if (0 != type) {
            params.addFormDataPart("status", type);
        }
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

                                // Rows are nested under data, then data again. A missing inner
                                // array leaves listData null, which then adds nothing.
                                JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");
                                if (dataArray != null) {
                                    listData = JSONArray.parseArray(dataArray.toJSONString(), MyShareGoodsBean.class);
                                }

                                // Page 1 replaces the rows and later pages add to the end. For
                                // example, 10 rows on page 1 plus 8 on page 2 give 18.
                                if (page == 1) {
                                    myGiveAdapter.getData().clear();
                                }
                                if (!BaseCommon.empty(listData)) {
                                    myGiveAdapter.getData().addAll(listData);//添加到集合
                                }
                                myGiveAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Sets the panel and pull indicators after onSuccess has updated the list,
                        // and also when no 200 response arrived.
                        super.onFinish();
                        if (myGiveAdapter.getData().size() > 0) {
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
                                // For example, if a load-more for page 5 gets a non-200 code, page
                                // returns to 4, so the next load-more asks for 5 again.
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

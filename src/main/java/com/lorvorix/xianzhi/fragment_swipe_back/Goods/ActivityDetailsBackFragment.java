/*
 * Shows one activity's detail: a header with a picture, title and description above a two-column
 * grid of goods, loaded page by page from an endpoint keyed by the id argument. onActivityCreated
 * builds the adapter once and starts the first load; pull-to-refresh resets page to 1 and
 * load-more increments it, and both call postData. The response fills the header fields and the
 * adapter, and onFinish toggles the empty view, applies the header on page 1 and ends the matching
 * spinner. Touch and scroll listeners recompute the title bar from the title's screen position, so
 * the bar fades from transparent to white as the header scrolls away.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.GoodsTwoAdapter;
import com.lorvorix.xianzhi.entity.GoodsBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;
import indi.shengl.util.SystemUtil;

import java.util.List;

/**
 * 活动详情
 */
public class ActivityDetailsBackFragment extends BaseBackFragment {

    /**
     * Set from the arguments in onCreate and appended to the request path.
     */
    String id = "";

    RelativeLayout title_bar;
    /**
     * These fields hide the base class's iv_back and tv_toolbar_title and are bound by initHead;
     * this class never calls initToolbarNav, so the base toolbar fields stay unset here.
     */
    ImageView iv_back;
    TextView tv_toolbar_title;

    SimpleDraweeView sdv_pic;
    TextView tv_title, tv_description;
    // 图片控件高度
    int sdvPichHeidht = 0;

    XRecyclerView xrv_data;
    // 适配器
    GoodsTwoAdapter goodsTwoAdapter;

    // 分页
    int page = 1;
    // ----------- 数据 ---------- //
    String title = "", description = "", pic = "";

    public static ActivityDetailsBackFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        ActivityDetailsBackFragment fragment = new ActivityDetailsBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_activity_detail, container, false);
        initHead(view);
        initView(view, inflater, container);
        initNoData(view, R.string.no_goods_tip);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is null only on the first view build. When the view is rebuilt, the kept
        // adapter and its rows are attached again without a new request.
        if (goodsTwoAdapter == null) {
            goodsTwoAdapter = new GoodsTwoAdapter(_mActivity);
            goodsTwoAdapter.setCycleContext(this);

            postData(true);
        }

        xrv_data.setAdapter(goodsTwoAdapter);
    }

    /**
     * 初始化头部
     * @param view
     */
    private void initHead(View view) {
        title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_toolbar_title = (TextView) view.findViewById(R.id.tv_toolbar_title);
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        // ---------- 绑定数据 ---------- //
        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);
        // 设置数据显示结构
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 2);
        xrv_data.setLayoutManager(gridLayoutManager);

        // 列表头部
        View headView = inflater.inflate(R.layout.in_activity_details_head, container, false);

        sdv_pic = (SimpleDraweeView) headView.findViewById(R.id.sdv_pic);
        // 设置图片高度
        ViewGroup.LayoutParams params = sdv_pic.getLayoutParams();
        // Integer arithmetic gives a fixed 39:75 height-to-width ratio; for a width of 1080,
        // 1080*39 = 42120 and 42120/75 = 561 px.
        sdvPichHeidht = Common.getDisplayMetrics(_mActivity).widthPixels * 39 / 75;
        params.height = sdvPichHeidht;
        sdv_pic.setLayoutParams(params);

        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        tv_description = (TextView) headView.findViewById(R.id.tv_description);

        // As a list header, the picture and title scroll with the grid, and tv_title's position on
        // screen drives settingToolbar.
        xrv_data.addHeaderView(headView);

        // ---------- 下拉刷新 ---------- //
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 重置分页
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; onFinish lowers it again if this page did
                // not load.
                page++;
                postData(false);
            }
        });
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // 监听XRecyclerView 触摸事件
        xrv_data.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        settingToolbar();
                        break;
                }
                // Returning false leaves the event to the list, so it still scrolls.
                return false;
            }
        });
        // --- 另外一种 监听滑动事件来设置头部的 --- //
        xrv_data.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                settingToolbar();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }

    /**
     * 设定头部属性
     */
    private void settingToolbar() {
        // 获取标题位置
        int[] location = new int[2];
        tv_title.getLocationOnScreen(location);
        // y is the title's top edge on screen, in pixels.
        int y = location[1];
        // 头部高度
        int toolbarH = SystemUtil.dip2px(_mActivity, 50);
        // Once the title reaches the 50dp bar, the bar turns solid white, shows its own title and
        // uses the dark back icon.
        if (y <= toolbarH) {
            title_bar.setBackgroundColor(_mActivity.getResources().getColor(R.color.white));
            tv_toolbar_title.setVisibility(View.VISIBLE);
            iv_back.setImageResource(R.mipmap.nav_return_black2x);
            iv_back.setBackgroundColor(_mActivity.getResources().getColor(R.color.transparent));
        } else {
            // 图片逐渐消失的距离 图片高度减掉背景经过的距离
            int hideH = sdvPichHeidht - y + toolbarH;
            // 计算背景透明度
            int alpha = hideH * 100 / sdvPichHeidht * 255 / 100;
            // Example with sdvPichHeidht 561 and toolbarH 150: at y=400, hideH = 561-400+150 =
            // 311, 311*100/561 = 55, and 55*255/100 = 140, so the bar is about half opaque.
            // Integer division truncates at each step.
            title_bar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            // For any y at or below the picture's height from the top, this overrides the computed
            // alpha with full transparency.
            if (y >= sdvPichHeidht) {
                title_bar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            }
            iv_back.setImageResource(R.mipmap.nav_return_white);
            iv_back.setBackgroundResource(R.drawable.bg_oval_transparent_44_black);
            tv_toolbar_title.setVisibility(View.GONE);
        }
    }

    private void initData() {

    }

    /**
     * Copies the header values from the last response. The toolbar title stays hidden until
     * settingToolbar shows it while scrolling.
     */
    private void initHeadData() {
        Common.showPic(sdv_pic, pic);
        tv_title.setText(title);
        tv_toolbar_title.setText(title);
        tv_toolbar_title.setVisibility(View.GONE);
        tv_description.setText(description);
    }

    /**
     * 获取数据
     */
    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("page", page);
        params.md5Sign();

        HttpRequest.get("https://api.goods-app.example/specials/" + id, params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
            // Each request has its own flag. It is set only when code 200 arrives, and onFinish
            // reads it to roll the page back.
            boolean loaded;

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                int successCode = jsonObject.getInteger("code");
                if (200 == successCode) {
                    loaded = true;
                    // 头部信息
                    try {
                        // The header is parsed in its own try, so a missing special object leaves
                        // title, description and pic at their previous values while the list still
                        // loads.
                        JSONObject specialJsonObject = jsonObject.getJSONObject("data").getJSONObject("special");
                        title = specialJsonObject.getString("title");
                        description = specialJsonObject.getString("description");
                        pic = specialJsonObject.getString("pic");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                    List<GoodsBean> listData = null;
                    if (jsonArray != null) {
                        String jsonStr = jsonArray.toJSONString();
                        // 解析数据
                        listData = JSONArray.parseArray(jsonStr, GoodsBean.class);
                    }
                    // Page 1 replaces the rows and later pages append. A null or empty array adds
                    // nothing, so on page 1 the list ends up empty.
                    if (page == 1) {
                        goodsTwoAdapter.getData().clear();
                    }
                    if (!BaseCommon.empty(listData)) {
                        goodsTwoAdapter.getData().addAll(listData);
                    }
                    goodsTwoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Checked after every request, failed ones included, so the empty view matches
                // whatever the adapter holds.
                if (goodsTwoAdapter.getData().size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                } else {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // 刷新数据
                if (page == 1) {
                    // The header is applied only after page-1 requests. If the request failed, the
                    // fields keep their last values, which at first are empty strings.
                    initHeadData();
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
    public void onDestroy() {
        super.onDestroy();
    }
}

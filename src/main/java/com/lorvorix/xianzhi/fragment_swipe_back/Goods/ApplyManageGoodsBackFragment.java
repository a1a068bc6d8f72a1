/*
 * Lists the applications for managing one goods item, fetched in one request keyed by goodsId.
 * There is no paging: load-more is disabled, and refresh reloads the whole list. The response
 * writes the goods fields onto the adapter, replaces its rows and stores a reminder text. After
 * each request, onFinish ends the spinners and initData shows the reminder banner only when the
 * goods status is 2 and the text is non-empty.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.ApplyManageGoodsAdapter;
import com.lorvorix.xianzhi.entity.ApplyManageGoodsBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.List;

/**
 * 管理商品的申请列表
 */
public class ApplyManageGoodsBackFragment extends BaseBackFragment {

    XRecyclerView xrv_data;
    // 适配器
    ApplyManageGoodsAdapter applyManageGoodsAdapter;

    // 领糖的提醒
    LinearLayout ll_apply_manage_goods;
    TextView tv_get_candy_tip;
    ImageView iv_close;
    // ----------- 传参 ---------- //
    String goodsId = "";
    // ----------- 数据 ---------- //
    String weakAlertText = "";

    public static ApplyManageGoodsBackFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("goodsId", goodsId);
        ApplyManageGoodsBackFragment fragment = new ApplyManageGoodsBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Sent as the goodsId form part of every request.
            goodsId = args.getString("goodsId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_apply_manage_goods, container, false);
        initToolbarNav(view);
        setTitle("申请列表");
        initView(view, inflater, container);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first build creates the adapter and loads. Later view rebuilds reuse the adapter and
        // only re-evaluate the banner from the stored weakAlertText and goodsStatus.
        if (applyManageGoodsAdapter == null) {
            applyManageGoodsAdapter = new ApplyManageGoodsAdapter(_mActivity, this);

            postData(true);
        } else {
            initData();
        }

        xrv_data.setAdapter(applyManageGoodsAdapter);
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        // ---------- 绑定数据 ---------- //
        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);
        ll_apply_manage_goods = (LinearLayout) view.findViewById(R.id.ll_apply_manage_goods);
        tv_get_candy_tip = (TextView) view.findViewById(R.id.tv_get_candy_tip);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);

        // The banner stays hidden until initData decides after a response or a rebuild.
        ll_apply_manage_goods.setVisibility(View.GONE);

        // 设置数据显示结构
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);

        // ---------- 下拉刷新 ---------- //
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingMoreEnabled(false);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // With no pages, this reloads the same full list that onRefresh does.
                postData(false);
            }
        });
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner only until the next initData call, which runs after every
                // request.
                ll_apply_manage_goods.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // 商品状态为2且有提醒文字时显示提醒   其它情况隐藏
        if (applyManageGoodsAdapter.goodsStatus == 2 && !BaseCommon.empty(weakAlertText)) {
            tv_get_candy_tip.setText(weakAlertText);
            ll_apply_manage_goods.setVisibility(View.VISIBLE);
        } else {
            ll_apply_manage_goods.setVisibility(View.GONE);
        }
    }

    /**
     * 获取数据
     */
    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("goodsId", goodsId);
        params.md5Sign();

        HttpRequest.get("https://api.goods-app.example/goods/apply", params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                int successCode = jsonObject.getInteger("code");
                try {
                    if (200 == successCode) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // weakAlertText
                        try {
                            // If this fails, the text resets to "" so the banner hides, and the
                            // rest of the response is still parsed.
                            weakAlertText = dataJsonObject.getString("weakAlertText");
                        } catch (Exception e) {
                            e.printStackTrace();
                            weakAlertText = "";
                        }
                        // 商品信息
                        JSONObject goodsJsonObject = dataJsonObject.getJSONObject("goods");
                        // This stored status is the value initData compares with 2.
                        applyManageGoodsAdapter.goodsStatus = goodsJsonObject.getInteger("status");
                        applyManageGoodsAdapter.goodsId = goodsJsonObject.getString("id");
                        applyManageGoodsAdapter.mainPic = goodsJsonObject.getString("mainPic");
                        applyManageGoodsAdapter.title = goodsJsonObject.getString("title");

                        JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                        List<ApplyManageGoodsBean> listData = null;
                        if (jsonArray != null) {
                            String jsonStr = jsonArray.toJSONString();
                            // 解析数据
                            listData = JSONArray.parseArray(jsonStr, ApplyManageGoodsBean.class);
                        }
                        // Rows are always replaced in full. The clear also runs when the data
                        // array is missing, which leaves the list empty.
                        applyManageGoodsAdapter.getData().clear();
                        if (!BaseCommon.empty(listData)) {
                            applyManageGoodsAdapter.getData().addAll(listData);
                        }
                        applyManageGoodsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parse failure stops here. Adapter fields set before the failure stay
                    // set, and the rows stay unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 刷新数据
                xrv_data.refreshComplete();
                // Both spinners are ended because either a refresh or a load-more may have started
                // this request.
                xrv_data.loadMoreComplete();

                // Runs on success and on failure, so the banner follows the latest stored status
                // and text.
                initData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

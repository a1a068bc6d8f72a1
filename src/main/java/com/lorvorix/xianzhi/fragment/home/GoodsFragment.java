/*
 * Displays a paged goods list in an XRecyclerView, drawn from the general goods feed filtered by
 * type or from a followed-goods feed, as chosen by from. Loads use a cursor (lastGoodsId) and a
 * page number: "0" and 1 restart the list, while load-more takes the last shown item's id and the
 * next page, and the callback uses the cursor to decide between replace and append. When from is
 * not 1, the list drives HomeFragment's static stickyNavLayout, mSwipeLayout and goodsTypeHeight
 * while the user drags and when the pager changes page. EventBus subscriptions, registered in
 * onCreate and removed in onDestroy, reload the list and react to pager position. A floating
 * button scrolls the list back to the top.
 */
package com.lorvorix.xianzhi.fragment.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melnykov.fab.FloatingActionButton;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.GoodsAdapter;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsListBean;
import com.lorvorix.xianzhi.update_view.eventbus.GoToTopEventBus;
import com.lorvorix.xianzhi.update_view.eventbus.PublishGoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.RefreshingHomeGoods;
import com.lorvorix.xianzhi.update_view.eventbus.ViewPagerCurrPositionEvenBus;
import com.lorvorix.xianzhi.util.UIUtils;

import indi.shengl.util.BaseCommon;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsFragment extends BaseFragment {
    XRecyclerView xrv_data;
    GoodsAdapter goodsAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Sent as opStatus and compared with the pager position in ViewPagerCurrPosition, so it also
     * identifies this fragment's page.
     */
    int type = 0;
    /**
     * 0 selects the goods endpoint with cursor, opStatus and page; any other value selects the
     * follow endpoint with page only. A value of 1 also enables pull-to-refresh and turns off the
     * HomeFragment coordination.
     */
    int from = 1;
    /**
     * "0" marks a first load or refresh; otherwise it holds the id of the last item shown.
     */
    String lastGoodsId = "0";
    private FloatingActionButton flBtn;
    int page = 1;

    /**
     * This factory puts no "from" into the arguments, so onCreate reads the default 0: general
     * feed with pull-refresh off.
     */
    public static GoodsFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        GoodsFragment fragment = new GoodsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodsFragment newInstance(int type, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("from", from);
        GoodsFragment fragment = new GoodsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            from = bundle.getInt("from", 0);
        }
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_xrecyclerview2, container, false);
        initView(view);
        initNoData(view, R.string.no_goods_tip);
        initListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only once; a rebuilt view reattaches the same adapter and items without
        // reloading.
        if (null == goodsAdapter) {
            goodsAdapter = new GoodsAdapter(_mActivity);
            goodsAdapter.from = from;
            goodsAdapter.setCycleContext(this);
            postData(true);
        }
        xrv_data.setAdapter(goodsAdapter);
    }


    private void initView(View view) {
        xrv_data = (XRecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);

        flBtn = (FloatingActionButton) view.findViewById(R.id.flBtn);

        // Skipped for from 1 or when HomeFragment has no swipe layout yet.
        if (from != 1 && HomeFragment.mSwipeLayout != null) {
            HomeFragment.mSwipeLayout.setViewGroup(xrv_data);
        }
        linearLayoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(linearLayoutManager);
        ((LinearLayoutManager) xrv_data.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        // With pull-to-refresh off, the list is reloaded only through the EventBus refresh
        // handlers.
        if (from == 1) {
            xrv_data.setPullRefreshEnabled(true);
        } else {
            xrv_data.setPullRefreshEnabled(false);
        }
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                lastGoodsId = "0";
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // The last item's id becomes the cursor; for from 0 both the cursor and the
                // incremented page are sent.
                lastGoodsId = goodsAdapter.getData().get(goodsAdapter.getData().size() - 1).getId();
                page++;
                postData(false);
            }
        });
        xrv_data.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // While dragging with item 1 as the first fully visible position, the
                        // sticky nav is scrolled to goodsTypeHeight - 3 (e.g. 117 for 120) and
                        // swipe refresh is switched off.
                        if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 1
                                && from != 1 && HomeFragment.stickyNavLayout != null) {
                            HomeFragment.stickyNavLayout.setScrollY(HomeFragment.goodsTypeHeight - 3);
                            HomeFragment.mSwipeLayout.setEnabled(false);
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the list still scrolls.
                return false;
            }
        });

        //添加回到顶端按钮
        flBtn.setVisibility(View.VISIBLE);
        flBtn.setImageBitmap(getClearImage());
        flBtn = (FloatingActionButton) view.findViewById(R.id.flBtn);
        flBtn.setType(FloatingActionButton.TYPE_MINI);
        flBtn.attachToRecyclerView(xrv_data);

        flBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scrolls to position 0, hides the button, and posts GoToTopEventBus for other
                // subscribers.
                UIUtils.MoveToPosition(linearLayoutManager, xrv_data, 0);
                flBtn.hide();
                EventBus.getDefault().post(new GoToTopEventBus());
            }
        });

    }

    /**
     * Scales the return-to-top icon to a 35dp square: at density 3 that is 105 px, so a 210 px
     * source gets scale 0.5 on each axis, with filtering on.
     */
    private Bitmap getClearImage() {

        Bitmap origin = BitmapFactory.decodeResource(getResources(), R.mipmap.homepage_return_to_top);
        int width = origin.getWidth();
        int height = origin.getHeight();

        // 设置想要的大小
        int newHeight = (int) (35.0f * getResources().getDisplayMetrics().density);
        int newWidth = newHeight;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    private void initListener() {

    }

    /**
     * 获取商品列表
     */
    private void postData(final Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        String url = null;
        if (from == 0) {
            url = "https://api.shop.example/goods";
            params.addFormDataPart("lastGoodsId", lastGoodsId);
            params.addFormDataPart("opStatus", type);
            params.addFormDataPart("page", page);
        } else {
            url = "https://api.shop.example/follow/goods";
            params.addFormDataPart("page", page);
        }
        // Signing comes after every form part has been added.
        params.md5Sign();

        HttpRequest.get(url, params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
            @Override
            protected void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (200 == response.getInteger("code")) {
                    try {
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("data");
                        List<ApiGoodsListBean> data = null;
                        if (jsonArray != null) {
                            data = JSONArray.parseArray(jsonArray.toJSONString(), ApiGoodsListBean.class);
                        }
                        // A "0" cursor means this response replaces the list rather than extending
                        // it.
                        if ("0".equals(lastGoodsId)) {
                            goodsAdapter.getData().clear();
                        }
                        goodsAdapter.notifyDataSetChanged();
                        if (!BaseCommon.empty(data)) {
                            //上拉加载
                            if (!lastGoodsId.equals(data.get(data.size() - 1).getId())) {
                                goodsAdapter.getData().addAll(data);
                            }
                        }
                        goodsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (goodsAdapter.getData().size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                } else {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // The spinner to stop is chosen by the cursor, not by page.
                if ("0".equals(lastGoodsId)) {
                    xrv_data.refreshComplete();
                } else {
                    xrv_data.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Both overloads reset the cursor and page and reload without a tip; they differ only in the
     * event type they receive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshingHomeGoods(RefreshingHomeGoods event) {
        lastGoodsId = "0";
        page = 1;
        postData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshingHomeGoods(PublishGoodsEvenBus event) {
        lastGoodsId = "0";
        page = 1;
        postData(false);
    }

    //ViewPager当前位置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ViewPagerCurrPosition(ViewPagerCurrPositionEvenBus event) {
        // Only the page whose type matches the new position reacts. With item 1 first fully
        // visible, the sticky nav goes to 0 with swipe refresh on; otherwise it goes to
        // goodsTypeHeight + 3 with swipe refresh off.
        if (event.getPosition() == type &&
                from != 1 && HomeFragment.stickyNavLayout != null) {
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 1) {
                HomeFragment.stickyNavLayout.setScrollY(0);
                HomeFragment.mSwipeLayout.setEnabled(true);
            } else {
                HomeFragment.stickyNavLayout.setScrollY(HomeFragment.goodsTypeHeight + 3);
                HomeFragment.mSwipeLayout.setEnabled(false);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so events stop reaching this instance.
        EventBus.getDefault().unregister(this);

    }

}

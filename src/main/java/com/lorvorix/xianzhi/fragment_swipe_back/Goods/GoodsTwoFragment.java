/*
 * Shows one user's goods as a two-column grid, loaded from the server one page at a time and held
 * in GoodsTwoAdapter. The type and lookUserId arguments go into each signed POST along with the
 * page number. onActivityCreated creates the adapter and starts the first load only once, so the
 * loaded list survives a rebuilt view. The response callback replaces the data on page 1 and
 * appends it otherwise; onFinish then shows or hides the empty placeholder and ends the list's
 * loading state. Touch moves and EventBus events tie this list to the parent
 * UserCenterBackFragment's sticky header scroll and to whether its swipe layout is enabled.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.GoodsTwoAdapter;
import com.lorvorix.xianzhi.entity.GoodsBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.UserCenterBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.RefreshingUserCenterGoods;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterCurrPositionEvenBus;

import indi.shengl.util.BaseCommon;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品
 */

public class GoodsTwoFragment extends BaseFragment {
    XRecyclerView xrv_data;
    GridLayoutManager gridLayoutManager;
    GoodsTwoAdapter goodsAdapter;
    /**
     * Page sent with each request; 1 means the list is replaced rather than appended to.
     */
    int page = 1;
    /**
     * Tab type from the arguments; sent to the server and compared with the ViewPager position
     * plus one in ViewPagerCurrPosition.
     */
    int type = 0;
    String lookUserId = "";

    /**
     * Packs type and lookUserId into the arguments so that onCreate reads them back, also after
     * the fragment is recreated.
     */
    public static GoodsTwoFragment newInstance(int type, String lookUserId) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("lookUserId", lookUserId);
        GoodsTwoFragment fragment = new GoodsTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 0);
            lookUserId = args.getString("lookUserId", "");
        }
        // Registered for the whole fragment lifetime, not just while the view exists, so refresh
        // and tab events still arrive while the view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_xrecyclerview2, container, false);
        initView(view);
        // Sets up ll_no_data, which onFinish shows or hides; this has to happen before the first
        // request started in onActivityCreated can finish.
        initNoData(view, R.string.no_goods_tip);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives the view, so data is requested only the first time; later view
        // rebuilds reattach the list already held.
        if (goodsAdapter == null) {
            goodsAdapter = new GoodsTwoAdapter(_mActivity);
            postData(false);
        }

        xrv_data.setAdapter(goodsAdapter);
    }

    private void initView(View view) {
        xrv_data = (XRecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Hands the list to the swipe layout of the UserCenterBackFragment that holds this page,
        // which must already be set before this view is built.
        ((UserCenterBackFragment) getParentFragment()).mSwipeLayout.setViewGroup(xrv_data);
        gridLayoutManager = new GridLayoutManager(_mActivity, 2);
        xrv_data.setLayoutManager(gridLayoutManager);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);

        // With pull-to-refresh off, page 1 is reloaded from onActivityCreated and from the
        // RefreshingUserCenterGoods event.
        xrv_data.setPullRefreshEnabled(false);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // page is bumped before the request; onFinish takes it back if the load-more
                // fails.
                page++;
                postData(false);
            }
        });
    }

    private void initListener() {
        xrv_data.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: // 2
                        UserCenterBackFragment userCenter = (UserCenterBackFragment) getParentFragment();
                        // While the finger moves and the first fully visible item is position 1,
                        // the parent header is held three pixels short of goodsTypeHeight and
                        // parent swiping is turned off.
                        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 1) {
                            if (userCenter.stickyNavLayout != null) {
                                userCenter.stickyNavLayout.setScrollY(userCenter.goodsTypeHeight - 3);
                                userCenter.mSwipeLayout.setEnabled(false);
                            }
                        }
                        break;
                }
                // Returning false leaves the touch for the list to handle as usual.
                return false;
            }
        });
    }

    /**
     * isShowTip goes straight to MyJsonHttpRequestCallback; every caller here passes false.
     */
    private void postData(final Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("page", page);
        params.addFormDataPart("type", type);
        params.addFormDataPart("lookUserId", lookUserId);
        params.md5Sign();

        HttpRequest.post("https://api.shop-demo.example/user/goods", params, new MyJsonHttpRequestCallback(_mActivity, isShowTip) {
            // Set only on a code 200 answer, so onFinish can tell a failed load-more from one that
            // succeeded.
            boolean loaded;

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // Any other code leaves the list as it was.
                if (200 == jsonObject.getInteger("code")) {
                    loaded = true;
                    // Items sit under data.data; when that array is absent, listData stays null.
                    JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("data");

                    List<GoodsBean> listData = null;
                    if (!(dataArray == null)) {
                        listData = JSONArray.parseArray(dataArray.toJSONString(), GoodsBean.class);
                    }

                    // Page 1 clears the old items first; later pages append, so 10 items from page
                    // 3 grow a 20-item list to 30.
                    if (page == 1) {
                        goodsAdapter.getData().clear();
                    }
                    if (!BaseCommon.empty(listData)) {
                        goodsAdapter.getData().addAll(listData);
                    }
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Judged by the whole adapter list, not this response, so an empty later page
                // keeps the placeholder hidden.
                if (goodsAdapter.getData().size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                } else {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // The page number picks which loading state to end: page 1 ends a refresh, any
                // other page ends a load-more.
                if (page == 1) {
                    xrv_data.refreshComplete();
                } else {
                    xrv_data.loadMoreComplete();
                    // A page that did not come is asked for again by the next load-more.
                    if (!loaded) {
                        // For example, a failed page 3 sets page back to 2, and the next
                        // onLoadMore asks for 3 again.
                        page--;
                    }
                }
            }
        });
    }

    // 刷新商品第一页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshingGoods(RefreshingUserCenterGoods event) {
        // Resetting to page 1 makes the success handler clear and refill the list.
        page = 1;
        postData(false);
    }

    // ViewPager操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ViewPagerCurrPosition(UserCenterCurrPositionEvenBus event) {
        UserCenterBackFragment userCenter = (UserCenterBackFragment) getParentFragment();
        // Only the tab whose type equals the ViewPager position plus one reacts; position 0
        // matches type 1.
        if (event.getPosition() + 1 == type && userCenter.stickyNavLayout != null) {
            // A list showing position 1 fully puts the header back at 0 with swiping on; otherwise
            // the header is held three pixels past goodsTypeHeight with swiping off.
            if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 1) {
                userCenter.stickyNavLayout.setScrollY(0);
                userCenter.mSwipeLayout.setEnabled(true);
            } else {
                userCenter.stickyNavLayout.setScrollY(userCenter.goodsTypeHeight + 3);
                userCenter.mSwipeLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

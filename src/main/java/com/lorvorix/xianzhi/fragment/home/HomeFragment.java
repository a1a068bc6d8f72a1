/*
 * Builds the home tab: an advert banner, two promotion pictures filled from a prefecture list
 * fetched over HTTP, a search entry, and a two-page goods ViewPager under a sticky header, all
 * inside a pull-to-refresh layout. The inflated view is cached in a field, so the init steps run
 * once; onActivityCreated then restarts the banner and either fetches the list or redraws the one
 * already held. Pull-to-refresh posts RefreshingHomeGoods and refetches, a page change posts
 * ViewPagerCurrPositionEvenBus, and a GoToTopEventBus scrolls the sticky layout to the top.
 * EventBus registration runs from onCreate to onDestroy, and the public static views are cleared
 * in onDestroy.
 */
package com.lorvorix.xianzhi.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.HomeFragmentPagerAdapter;
import com.lorvorix.xianzhi.entity.ActivityBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsPrefectureBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsSearchHistoryBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.GoToTopEventBus;
import com.lorvorix.xianzhi.update_view.eventbus.RefreshingHomeGoods;
import com.lorvorix.xianzhi.update_view.eventbus.ViewPagerCurrPositionEvenBus;
import com.lorvorix.xianzhi.userinfo.AdvertManage;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.widget.PersonStickyNavLayout;
import com.lorvorix.xianzhi.widget.VpSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    /**
     * Created on the first showBanner call and kept afterwards; later calls only hand it the
     * current banner view.
     */
    AdvertManage advertManage;
    ConvenientBanner convenientBanner;
    /**
     * Slot 1 shows listData entry 0 and slot 2 shows entry 1; clicking a slot opens the prefecture
     * at that same index.
     */
    SimpleDraweeView sdv_pic_1, sdv_pic_2;
    LinearLayout ll_search;
    ImageView iv_search;

    //分类
    TextView tv_goods_type_1, tv_goods_type_2;
    ViewPager viewPager;
    /**
     * These statics are reachable without an instance, so each HomeFragment that inflates its view
     * overwrites them with its own views.
     */
    public static PersonStickyNavLayout stickyNavLayout;
    public static VpSwipeRefreshLayout mSwipeLayout;
    public static RelativeLayout rl_goods_type;
    /**
     * Holds the on-screen y of tv_goods_type_1 from its first layout pass, not a height; it stays
     * 0 until that pass runs.
     */
    public static int goodsTypeHeight = 0;

    /**
     * Kept across onCreateView calls, so a returning fragment reuses the same hierarchy and
     * listeners instead of inflating again.
     */
    View view = null;

    /**
     * Starts empty and is replaced as a whole by a successful fetch; while it is empty both
     * pictures stay hidden.
     */
    List<ActivityBean> listData = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps GotoTop subscribed for the whole
        // fragment lifetime, even while the view is off screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initListener uses fields set by both initHead (mSwipeLayout,
        // iv_search, pictures) and initView (viewPager, rl_goods_type).
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initHead(view);
            initView(view);
            initListener();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so convenientBanner is already bound from initHead.
        showBanner();

        // A list kept from an earlier fetch is redrawn from memory rather than requested again.
        if (BaseCommon.empty(listData)) {
            getData();
        } else {
            showActivity();
        }
    }

    /*获取专区*/
    private void getData() {
        // The parameters are signed with md5Sign before the request is sent.
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.md5Sign();
        HttpRequest.get("https://api.shop.example/prefectures", params, new MyJsonHttpRequestCallback(_mActivity, false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only code 200 updates the screen; if data is missing, listData keeps its
                // previous entries and showActivity redraws those.
                if (200 == jsonObject.getInteger("code")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray != null) {
                        listData = JSONArray.parseArray(dataArray.toJSONString(), ActivityBean.class);
                    }
                    showActivity();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ending the spinner here rather than in onSuccess means a non-200 reply still
                // stops a pull-to-refresh started by onRefresh.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void initHead(View view) {
        mSwipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);

        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        sdv_pic_1 = (SimpleDraweeView) view.findViewById(R.id.sdv_pic_1);
        sdv_pic_2 = (SimpleDraweeView) view.findViewById(R.id.sdv_pic_2);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        // Hidden at start; the global layout listener on rl_goods_type shows it once that bar
        // scrolls above the top of the screen.
        iv_search.setVisibility(View.GONE);
        //下拉刷新，滑动冲突
        stickyNavLayout = (PersonStickyNavLayout) view.findViewById(R.id.stickyNavLayout);
        mSwipeLayout.setViewGroup(stickyNavLayout);
    }

    private void showBanner() {
        // The first call builds the manager; later calls rebind the banner before startShow
        // restarts it.
        if (advertManage == null) {
            advertManage = new AdvertManage(_mActivity, this, convenientBanner);
        } else {
            advertManage.setConvenientBanner(convenientBanner);
        }
        advertManage.startShow(1);
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        rl_goods_type = (RelativeLayout) view.findViewById(R.id.rl_goods_type);
        tv_goods_type_1 = (TextView) view.findViewById(R.id.tv_goods_type_1);
        tv_goods_type_2 = (TextView) view.findViewById(R.id.tv_goods_type_2);
        // t01 marks the selected tab and t02 the other, so page 0 starts selected; onPageSelected
        // swaps them.
        tv_goods_type_1.setTextColor(getResources().getColor(R.color.t01));
        tv_goods_type_2.setTextColor(getResources().getColor(R.color.t02));
    }

    private void initListener() {
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation only happens when this fragment sits inside MainFragment; otherwise
                // the click does nothing.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(GoodsSearchHistoryBackFragment.newInstance(0));
                }
            }
        });

        // The icon opens the same search history screen as the search bar, with argument 0.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(GoodsSearchHistoryBackFragment.newInstance(0));
                }
            }
        });

        sdv_pic_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the prefecture for the first entry, passing its id and title.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(GoodsPrefectureBackFragment.newInstance(
                            listData.get(0).getId(), listData.get(0).getTitle()));
                }
            }
        });

        // Opens the prefecture for the second entry, passing its id and title.
        sdv_pic_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(GoodsPrefectureBackFragment.newInstance(
                            listData.get(1).getId(), listData.get(1).getTitle()));
                }
            }
        });

        tv_goods_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tv_goods_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger moves in the pager, pull-to-refresh is switched off so a sideways
                // swipe is not taken as a pull; UP or CANCEL switches it back on. Returning false
                // leaves the event to the ViewPager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setEnabled(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The value posted is the other index: selecting page 0 posts 1, selecting page 1
                // posts 0.
                switch (position) {
                    case 0:
                        tv_goods_type_1.setTextColor(getResources().getColor(R.color.t01));
                        tv_goods_type_2.setTextColor(getResources().getColor(R.color.t02));
                        //通知其他viewpager
                        EventBus.getDefault().post(new ViewPagerCurrPositionEvenBus(1));
                        break;
                    case 1:
                        tv_goods_type_1.setTextColor(getResources().getColor(R.color.t02));
                        tv_goods_type_2.setTextColor(getResources().getColor(R.color.t01));
                        //通知其他viewpager
                        EventBus.getDefault().post(new ViewPagerCurrPositionEvenBus(0));
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // This listener is never removed, so it reruns on each layout pass. A negative y means the
        // bar's top edge has moved above the screen, e.g. y = -20 shows the icon on a white bar, y
        // = 0 hides it again.
        rl_goods_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int[] location = new int[2];
                rl_goods_type.getLocationOnScreen(location);
                int y = location[1];

                if (y < 0) {
                    iv_search.setVisibility(View.VISIBLE);
                    rl_goods_type.setBackgroundResource(R.drawable.bg_white);
                } else {
                    iv_search.setVisibility(View.GONE);
                    rl_goods_type.setBackgroundResource(R.drawable.bg_default);
                }
            }
        });

        // Each pull first tells listeners of RefreshingHomeGoods, then reloads the prefectures;
        // getData's onFinish ends the spinner.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new RefreshingHomeGoods());
                getData();
            }
        });
        stickyNavLayout.setOnScrollYChangedListener(new PersonStickyNavLayout.ScrollYChangedListener() {

            @Override
            public void onScrollYChanged(int currentY, int mINvisibleHeight, int normalHeight) {
                // Refresh is off only when the scroll offset equals mINvisibleHeight exactly; with
                // mINvisibleHeight 300, currentY 300 disables it and 299 enables it.
                if (mINvisibleHeight == currentY) {
                    mSwipeLayout.setEnabled(false);
                } else {
                    mSwipeLayout.setEnabled(true);
                }
            }
        });

        tv_goods_type_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on the first pass, so goodsTypeHeight is recorded once, from the first
                // layout.
                tv_goods_type_1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int[] location = new int[2];
                tv_goods_type_1.getLocationOnScreen(location);
                int y = location[1];

                goodsTypeHeight = y;
            }
        });

    }

    private void showActivity() {
        // Both slots are hidden first so any slot without data stays hidden: one entry shows only
        // slot 1, an empty list shows neither.
        sdv_pic_1.setVisibility(View.INVISIBLE);
        sdv_pic_2.setVisibility(View.INVISIBLE);

        if (!BaseCommon.empty(listData)) {
            Common.showPic(sdv_pic_1, listData.get(0).getPic());
            sdv_pic_1.setVisibility(View.VISIBLE);

            if (listData.size() > 1) {
                Common.showPic(sdv_pic_2, listData.get(1).getPic());
                sdv_pic_2.setVisibility(View.VISIBLE);
            } else {
                sdv_pic_2.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking pairs onPageStart here with onPageEnd in onPause under the same
        // name.
        MobclickAgent.onPageStart("Home");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Home");
    }

    /**
     * Delivered on the main thread because it moves a view; scrollTo(0, 0) puts the sticky layout
     * back at its top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GotoTop(GoToTopEventBus event) {
        stickyNavLayout.scrollTo(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The static views are let go, so they do not keep the closed activity alive.
        stickyNavLayout = null;
        mSwipeLayout = null;
        rl_goods_type = null;
    }
}

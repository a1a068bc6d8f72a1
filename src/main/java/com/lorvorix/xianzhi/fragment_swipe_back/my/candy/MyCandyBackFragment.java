/*
 * Candy summary screen with swipe-back. A header number counts up to the usable balance, and two
 * tabs drive a two-page ViewPager. A tap on tab 1 or tab 2 selects page 0 or 1, and onPageSelected
 * updates which tab is highlighted. The balance values are fetched once per instance, guarded by
 * isGetData, and are drawn again from fields when the view is rebuilt. The fragment is registered
 * on the default EventBus from onCreate to onDestroy. A CloseMyCandyEvenBus event makes it post
 * CommonEvenBus("B01") and pop itself.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.candy;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.MyCandyFragmentPagerAdapter;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.CloseMyCandyEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.CommonEvenBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCandyBackFragment extends BaseBackFragment {

    RelativeLayout ll_goods_type_1, ll_goods_type_2;
    TextView tv_goods_type_tip_1, tv_goods_type_tip_2, tv_goods_type_1, tv_goods_type_2;
    View v_goods_type_line_1, v_goods_type_line_2;

    ViewPager viewPager;
    TextView tv_usable;

    /**
     * Set to true inside getData before the response arrives. Later view rebuilds then call
     * initData with whatever the fields hold, the "0" defaults if no successful response has come
     * yet.
     */
    Boolean isGetData = false;
    /**
     * Kept as strings as the server sends them. initData parses usable as an int, so it must be a
     * whole number such as "120".
     */
    String usable = "0";    //可用
    String frozen = "0";    //待入账
    String canGetCandy = "0";   //可获得

    public static MyCandyBackFragment newInstance() {

        return new MyCandyBackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate and unregistering in onDestroy keeps the subscription alive
        // while the view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_my_candy, container, false);

        initToolbarNav(view);
        setTitle("我的糖果");

        initView(view);
        initListener();

        // The swipe-back wrapper from attachToSwipeBack is returned instead of the inflated layout
        // itself.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On the first creation this fetches the values. On later creations, such as returning to
        // a rebuilt view, it redraws from the stored fields without a network call.
        if (!isGetData) {
            getData();
        } else {
            initData();
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);    //ViewPager
        // The child fragment manager nests the page fragments under this one, so they follow this
        // fragment's lifecycle.
        MyCandyFragmentPagerAdapter pagerAdapter = new MyCandyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tv_usable = (TextView) view.findViewById(R.id.tv_usable);

        /** 类型 */
        ll_goods_type_1 = (RelativeLayout) view.findViewById(R.id.ll_goods_type_1);
        tv_goods_type_tip_1 = (TextView) view.findViewById(R.id.tv_goods_type_tip_1);
        tv_goods_type_1 = (TextView) view.findViewById(R.id.tv_goods_type_1);
        v_goods_type_line_1 = view.findViewById(R.id.v_goods_type_line_1);

        ll_goods_type_2 = (RelativeLayout) view.findViewById(R.id.ll_goods_type_2);
        tv_goods_type_tip_2 = (TextView) view.findViewById(R.id.tv_goods_type_tip_2);
        tv_goods_type_2 = (TextView) view.findViewById(R.id.tv_goods_type_2);
        v_goods_type_line_2 = view.findViewById(R.id.v_goods_type_line_2);

        /** 预先设置 */
        showView(tv_goods_type_tip_1, tv_goods_type_1, v_goods_type_line_1);
        // Tab 1 starts highlighted to match page 0, because ViewPager does not call onPageSelected
        // for the page it starts on.
        hideView(tv_goods_type_tip_2, tv_goods_type_2, v_goods_type_line_2);
    }

    private void initListener() {

        ll_goods_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the page changes here. The tab highlight follows through onPageSelected, so
                // swipes and taps share one path.
                viewPager.setCurrentItem(0);
            }
        });
        ll_goods_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 fall through the switch and change no tab styling.
                switch (position) {
                    case 0:
                        showView(tv_goods_type_tip_1, tv_goods_type_1, v_goods_type_line_1);
                        hideView(tv_goods_type_tip_2, tv_goods_type_2, v_goods_type_line_2);
                        break;
                    case 1:
                        hideView(tv_goods_type_tip_1, tv_goods_type_1, v_goods_type_line_1);
                        showView(tv_goods_type_tip_2, tv_goods_type_2, v_goods_type_line_2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The selected tab gets red text and a visible underline.
     */
    private void showView(TextView tv_goods_type_tip, TextView tv_goods_type, View v_goods_type_line) {
        /** >0.显示加载类型颜色变化以及线条显示 */
        tv_goods_type_tip.setTextColor(getResources().getColor(R.color.red));
        tv_goods_type.setTextColor(getResources().getColor(R.color.red));
        v_goods_type_line.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE instead of GONE keeps the underline's space, so the tab row does not shift when
     * the selection changes.
     */
    private void hideView(TextView tv_goods_type_tip, TextView tv_goods_type, View v_goods_type_line) {
        /** >0.恢复类型颜色并隐藏线条 */
        tv_goods_type_tip.setTextColor(getResources().getColor(R.color.t02));
        tv_goods_type.setTextColor(getResources().getColor(R.color.t02));
        v_goods_type_line.setVisibility(View.INVISIBLE);
    }

    /**
     * 数值动画（从0到可用数值）
     */
    private void startAnimator(int num) {
        // The count runs from 0 to num over 500 ms. For example, num 120 makes tv_usable show
        // rising values such as 0, 37, 88 and ends on 120.
        ValueAnimator animator = ValueAnimator.ofInt(0, num);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                tv_usable.setText("" + value);
            }
        });
        animator.start();
    }

    private void initData() {
        // Only usable is animated. Tab 2's label gets frozen and tab 1's label gets canGetCandy.
        startAnimator(Integer.valueOf(usable));
        tv_goods_type_2.setText("" + frozen);
        tv_goods_type_1.setText("" + canGetCandy);
    }

    private void getData() {
        // The flag is set before sending, so a view rebuild while the request is still running
        // does not send a second one.
        isGetData = true;

        MyRequestParams params = new MyRequestParams(_mActivity, MyCandyBackFragment.this);
        params.md5Sign();

        HttpRequest.get("https://api.candyshop.example/my/candy", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // The stored fields and the header change only on code 200.
                if (200 == jsonObject.getInteger("code")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    usable = dataJson.getString("usable");
                    frozen = dataJson.getString("frozen");
                    canGetCandy = dataJson.getString("canGetCandy");
                    // getData runs from onActivityCreated, so the views that initData writes to
                    // already exist when this callback fires.
                    initData();
                }
            }
        });
    }

    /**
     * event消息更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(CloseMyCandyEvenBus event) {
        // ThreadMode.MAIN runs this handler on the main thread, which the pop and view work need.
        // The "B01" event goes to other subscribers before this fragment leaves the stack.
        EventBus.getDefault().post(new CommonEvenBus("B01"));
        /** >0.关闭当前界面 */
        pop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}

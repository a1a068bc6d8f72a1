/*
 * Base for screens that pair a row of text tabs with a ViewPager. A subclass gives a title and a
 * FragmentPagerAdapter. onCreateView inflates the layout, builds one tab per adapter page, then
 * registers a page listener. Tabs and pages stay in step in both directions: a tab click moves the
 * pager, and every page change recolours the tabs through showTab.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;

/**
 * 页签 + ViewPager 的页面（我赠送的、我申请的）：页签按适配器的页数和标题生成。
 * 各页和它们的列表项通过 getParentFragment() 用本页 start() 打开下一级页面。
 */
public abstract class MyPagerBackFragment extends BaseBackFragment {

    LinearLayout ll_tab;
    ViewPager viewPager;

    protected abstract String title();

    protected abstract FragmentPagerAdapter pagerAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_my_pager, container, false);

        initToolbarNav(view);
        setTitle(title());

        initView(view);
        initListener();

        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // 子FragmentManager：各页随本页一起创建和销毁
        FragmentPagerAdapter pagerAdapter = pagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // 页签按适配器的页数和标题生成，点击切到对应页
        ll_tab = (LinearLayout) view.findViewById(R.id.ll_tab);
        // Tabs are added in adapter order, so child i of ll_tab matches page i. showTab relies on
        // this when it compares the child index with the page position.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(_mActivity);
            tab.setText(pagerAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only moves the pager. The colour change comes afterwards from
                    // onPageSelected.
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the row equally; with four pages, each tab takes a
            // quarter of the width.
            ll_tab.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // onPageSelected does not fire for the starting page, so the first colouring is done here,
        // normally for page 0.
        showTab(viewPager.getCurrentItem());
    }

    private void initListener() {
        // Only onPageSelected does any work. Scroll offsets and scroll states are ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 选中的页签为红色，其余为灰色
     */
    private void showTab(int position) {
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            TextView tab = (TextView) ll_tab.getChildAt(i);
            // A position outside the tab range leaves every tab grey.
            tab.setTextColor(getResources().getColor(i == position ? R.color.red : R.color.t02));
        }
    }
}

/*
 * Builds the "applied" screen as a tabbed pager. MyPagerBackFragment creates the toolbar, the
 * pager and the tabs, and this subclass supplies only the title and an adapter whose page count
 * and titles become the tabs.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.adapter.MyApplyFragmentPagerAdapter;

/**
 * 我申请的：页签（全部、申请中、已完成、已收到），每页是一个 MyApplyFragment。
 */
public class MyApplyBackFragment extends MyPagerBackFragment {

    public static MyApplyBackFragment newInstance() {
        return new MyApplyBackFragment();
    }

    @Override
    protected String title() {
        return "我申请的";
    }

    @Override
    protected FragmentPagerAdapter pagerAdapter() {
        return new MyApplyFragmentPagerAdapter(getChildFragmentManager());
    }
}

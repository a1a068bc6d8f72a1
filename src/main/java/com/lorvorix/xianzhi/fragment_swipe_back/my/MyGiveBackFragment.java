/*
 * Builds the "given" screen as a tabbed pager. MyPagerBackFragment lays out the toolbar, the pager
 * and the tabs, and this subclass supplies only the title and an adapter whose page count and
 * titles become the tabs.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.adapter.MyGiveFragmentPagerAdapter;

/**
 * 我赠送的：页签（全部、待赠送、待送出、待收取、已完成），每页是一个 MyGiveFragment。
 */
public class MyGiveBackFragment extends MyPagerBackFragment {

    public static MyGiveBackFragment newInstance() {
        return new MyGiveBackFragment();
    }

    @Override
    protected String title() {
        return "我赠送的";
    }

    @Override
    protected FragmentPagerAdapter pagerAdapter() {
        return new MyGiveFragmentPagerAdapter(getChildFragmentManager());
    }
}

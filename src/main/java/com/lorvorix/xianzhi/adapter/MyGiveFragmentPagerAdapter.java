/*
 * Supplies five tabs for the given-goods screen. Each page is a MyGiveFragment built from its tab
 * position. Tabs 1 to 4 carry the same labels MyGiveAdapter shows for statuses 1 to 4.
 */
package com.lorvorix.xianzhi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.fragment_swipe_back.my.MyGiveFragment;

/**
 * 我赠送的物品 FragmentPagerAdapter
 */
public class MyGiveFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The array length sets the page count, and each index is both the page title and the value
     * passed to newInstance.
     */
    private String[] mTab = {"全部", "待赠送", "待送出", "待收取", "已完成"};

    public MyGiveFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MyGiveFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTab[position];
    }
}

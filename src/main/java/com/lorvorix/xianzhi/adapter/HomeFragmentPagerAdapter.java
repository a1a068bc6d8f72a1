/*
 * Fragment pager adapter for the home screen's two fixed pages. Page titles and the page count
 * both come from mTab, and getItem builds a GoodsFragment whose arguments are chosen by page
 * index.
 */
package com.lorvorix.xianzhi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.fragment.home.GoodsFragment;

/**
 * 首页物品列表的两页：最新、关注
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length sets the page count, so getItem's two branches must stay in step with it; any
     * index other than 0 takes the second branch.
     */
    private String[] mTab = {"最新", "关注"};

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    //第0页：GET /goods，opStatus 1（在架、未下架的物品）；第1页：GET /follow/goods（关注的人的物品）。
    //type 也是 ViewPagerCurrPositionEvenBus 的位置：HomeFragment 选中第0页时发 1、选中第1页时发 0，
    //所以第0页的 type 为 1、第1页的为 0。from 不为 1 表示嵌在首页里。
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? GoodsFragment.newInstance(1, 0) : GoodsFragment.newInstance(0, 2);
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

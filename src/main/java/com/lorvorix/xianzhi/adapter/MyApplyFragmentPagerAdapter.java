/*
 * Builds the four tabs of the my-applications pager, each a MyApplyFragment filtered by one
 * application status code, with titles taken from mTab.
 */
package com.lorvorix.xianzhi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.fragment_swipe_back.my.MyApplyFragment;

public class MyApplyFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] mTab = {"全部", "申请中", "已完成", "已收到"};

    public MyApplyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    //页签对应的申请状态：0 全部，1 申请中，3 已完成，4 已收到
    @Override
    public Fragment getItem(int position) {
        // Example: position 2 maps to status 3, because status 2 (failed) has no tab of its own.
        // Every position above 2 maps to status 4.
        return position == 0 ?  MyApplyFragment.newInstance(0) : position == 1 ?  MyApplyFragment.newInstance(1) :  position == 2 ?  MyApplyFragment.newInstance(3) : MyApplyFragment.newInstance(4) ;
    }

    @Override
    public int getCount() {
        // The count comes from mTab, so the titles and the positions handled by getItem have to
        // stay in step.
        return mTab.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTab[position];
    }
}

/*
 * Backs a two-page candy pager: the first page lists tasks and the second shows frozen candy.
 */
package com.lorvorix.xianzhi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.CandyFreezeFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.CandyTaskFragment;

public class MyCandyFragmentPagerAdapter extends FragmentPagerAdapter {

    public MyCandyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 builds CandyTaskFragment with index 0, and any other position builds
        // CandyFreezeFragment. getCount returns a fixed 2, which must match this mapping.
        return position == 0 ? CandyTaskFragment.newInstance(position): CandyFreezeFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}

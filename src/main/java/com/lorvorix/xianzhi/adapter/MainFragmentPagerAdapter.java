/*
 * Supplies the four fragments of the main pager: home, activity, message and "my" pages. The
 * ViewPager's FragmentPagerAdapter calls getItem for a position when it needs that page's
 * fragment.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.fragment.home.ActivityFragment;
import com.lorvorix.xianzhi.fragment.home.HomeFragment;
import com.lorvorix.xianzhi.fragment.home.MessageFragment;
import com.lorvorix.xianzhi.fragment.home.MyFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    Activity _mActivity;

    public MainFragmentPagerAdapter(FragmentManager fm, Activity mActivity) {
        super(fm);
        this._mActivity = mActivity;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 map to home, activity and message, and any other value, including
        // 3, falls through to MyFragment. Each call creates a new instance.
        return position == 0 ? HomeFragment.newInstance() : (position == 1 ? ActivityFragment.newInstance() :
                (position == 2 ? MessageFragment.newInstance() : MyFragment.newInstance()));
    }

    @Override
    public int getCount() {
        return 4;
    }

}

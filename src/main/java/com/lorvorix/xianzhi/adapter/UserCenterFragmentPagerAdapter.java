/*
 * Supplies three pager pages, each a goods list fragment for the given user.
 */
package com.lorvorix.xianzhi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsTwoFragment;

public class UserCenterFragmentPagerAdapter extends FragmentPagerAdapter {
    String userId = "";
    public UserCenterFragmentPagerAdapter(FragmentManager fm, String userId) {
        super(fm);

        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        // Every branch makes the same call, so pages 0, 1 and 2 get GoodsTwoFragment with index 1,
        // 2 and 3 and the same userId.
        return position == 0
                ? GoodsTwoFragment.newInstance(position + 1, userId)
                : position == 1 ? GoodsTwoFragment.newInstance(position + 1, userId)
                : GoodsTwoFragment.newInstance(position + 1, userId);
    }

    @Override
    public int getCount() {
        return 3;
    }
}

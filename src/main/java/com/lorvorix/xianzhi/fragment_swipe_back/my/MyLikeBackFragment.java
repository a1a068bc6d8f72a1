/*
 * Shows the "my follows" screen: a toolbar with a fixed title and a container that gets a
 * MyLikeFragment child once the activity exists. The list sits in the child fragment manager, so
 * it belongs to this screen and is destroyed with it. onCreateView must run first because it
 * inflates the container that onActivityCreated fills.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;

/**
 * 我的关注：标题栏下放一个 MyLikeFragment（关注的人列表）作为子页面。
 */
public class MyLikeBackFragment extends BaseBackFragment {

    public static MyLikeBackFragment newInstance() {
        return new MyLikeBackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_my_like, container, false);

        initToolbarNav(view);
        setTitle("我的关注");

        // The swipe-back wrapper returned here becomes this fragment's view, not the raw inflated
        // layout.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 只加一次；界面重建时已有的列表页会放回新的容器
        if (getChildFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container, MyLikeFragment.newInstance())
                    .commit();
        }
    }
}

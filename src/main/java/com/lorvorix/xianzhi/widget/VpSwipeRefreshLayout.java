/*
 * A pull-to-refresh container that leaves horizontal drags alone for the rest of the gesture, and
 * that can take its "can still scroll up" check from a chosen view instead of its child. The
 * sideways flag is cleared on each down and on up or cancel; every other case goes to
 * SwipeRefreshLayout.
 */
package com.lorvorix.xianzhi.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新，内含ViewPager时左右滑动不被拦截；是否还能上滑由setViewGroup给的控件决定
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    /**
     * 本次手势是横向拖动ViewPager
     */
    private boolean mIsVpDragger;

    private ViewGroup mViewGroup;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置决定能否下拉刷新的控件：它还能向上滚动时不刷新
     */
    public void setViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        // With a view set, a pull refreshes only when that view is at its top; without one, the
        // default check of the child applies.
        if (mViewGroup != null) {
            return mViewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the gesture is marked sideways, every later move passes through without
                // interception.
                if (mIsVpDragger) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - mStartX);
                float distanceY = Math.abs(ev.getY() - mStartY);
                // Once the drag is clearly sideways it belongs to the pager until the finger lifts.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        // Down events and vertical moves still reach the refresh layout, so it can track where a
        // pull starts.
        return super.onInterceptTouchEvent(ev);
    }
}

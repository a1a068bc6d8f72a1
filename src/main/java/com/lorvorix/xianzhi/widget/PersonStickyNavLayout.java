/*
 * Arranges a header, a sticky bar and a content pager under a single scroll offset, so the header
 * moves away first and the lists inside the content scroll after it. Measuring makes the content
 * as tall as the space under the stuck bar. Layout derives the scroll range from the bar's
 * position, and scrollTo clamps every offset into that range. Touches are intercepted only for
 * vertical drags the header should take; onTouchEvent turns them into scrollBy steps and a fling
 * that computeScroll carries to the end. Each offset change is reported to the listener with the
 * range and the reserved title height.
 */
package com.lorvorix.xianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 吸顶布局（首页、个人中心）：竖直排列，最后一个子控件是内容（ViewPager），倒数第二个是分类栏，
 * 其余在上面的是头部。上滑时头部先滚走，分类栏停在顶部（setTopHeight留出的高度之下），
 * 之后由内容里的列表自己滚动；列表回到顶部后再下拉，头部滚回来。
 */
public class PersonStickyNavLayout extends LinearLayout {

    /**
     * 滚动位置变化
     */
    public interface ScrollYChangedListener {
        /**
         * @param currentY    当前滚动距离
         * @param topHeight   可滚动的最大距离，等于它时分类栏已吸顶
         * @param titleHeight 顶部留给标题栏的高度（setTopHeight）
         */
        void onScrollYChanged(int currentY, int topHeight, int titleHeight);
    }

    /**
     * Taken in onFinishInflate as the second last and last children, and used directly by
     * measuring and touch handling, so the layout needs at least two children.
     */
    private View mNav;
    private View mContent;
    /**
     * 头部能滚走的高度：分类栏以上的部分，减去顶部留出的高度
     */
    private int mTopViewHeight;
    /**
     * 顶部盖在本布局上的标题栏高度，分类栏吸顶时停在它下面
     */
    private int mTopHeight;

    private ScrollYChangedListener mListener;

    /**
     * Runs flings started in onTouchEvent; computeScroll reads its position each frame.
     */
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Set on every down in onInterceptTouchEvent, which sees the down before any child does, so
     * onTouchEvent can measure the slop from it.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The y a drag was last applied from; each move scrolls by the difference to the new y.
     */
    private float mLastY;
    /**
     * True once a vertical drag belongs to this layout, either taken on intercept or found past
     * the slop in onTouchEvent.
     */
    private boolean mDragging;

    public PersonStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollYChangedListener(ScrollYChangedListener listener) {
        mListener = listener;
    }

    /**
     * 设置顶部标题栏高度
     */
    public void setTopHeight(int topHeight) {
        mTopHeight = topHeight;
        // Both the content height and the scroll range depend on this value, so a new measure and
        // layout are needed.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are picked from the end, so any number of views above them count as header.
        mContent = getChildAt(getChildCount() - 1);
        mNav = getChildAt(getChildCount() - 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The bar is measured unbounded first because its height is needed to size the content.
        measureChildWithMargins(mNav, widthMeasureSpec, 0,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        // The content fills what is left under the stuck bar, so once the header is gone it shows
        // in full; the children together are therefore taller than this layout.
        mContent.getLayoutParams().height = Math.max(0, height - mNav.getMeasuredHeight() - mTopHeight);
        // Children are measured at their full height and the layout then keeps only the given
        // height, so the rest is reached by scrolling; height 1000, bar 100 and title 150 give
        // content 750.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The range is the bar's top minus the title height: bar at 600 and title 150 give 450. A
        // smaller range after relayout pulls the current offset back inside it.
        mTopViewHeight = Math.max(0, mNav.getTop() - mTopHeight);
        if (getScrollY() > mTopViewHeight) {
            scrollTo(0, mTopViewHeight);
        }
    }

    /**
     * 滚动距离限制在0到头部高度之间（setScrollY也经过这里）
     */
    @Override
    public void scrollTo(int x, int y) {
        // Before the first layout the range is 0, so every scroll stays at 0 until then.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new offset, already clamped by scrollTo.
        if (mListener != null) {
            mListener.onScrollYChanged(t, mTopViewHeight, mTopHeight);
        }
    }

    /**
     * 向上（direction<0）：头部没有完全显示；向下：头部还没滚走
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0;
        }
        return getScrollY() < mTopViewHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                // A down stops a running fling, so the finger catches the header where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a mostly vertical move past the touch slop can be taken; sideways moves
                // stay with the pager.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Up: the header scrolls away first. Down: it comes back once the list under
                    // the finger is at its top (or the finger is not on the content at all).
                    boolean up = dy < 0 && getScrollY() < mTopViewHeight;
                    // The finger is moved into the content's coordinates by adding this layout's
                    // scroll and subtracting the content's position.
                    boolean down = dy > 0 && getScrollY() > 0
                            && !canScrollUpAt(mContent, ev.getX() + getScrollX() - mContent.getLeft(),
                            ev.getY() + getScrollY() - mContent.getTop());
                    if (up || down) {
                        mDragging = true;
                        // The drag starts from the current y, so the slop distance already moved
                        // is not applied as a jump.
                        mLastY = ev.getY();
                        // Returning true sends the rest of the gesture to onTouchEvent and cancels
                        // it for the child.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created lazily and released on up or cancel, so each gesture starts with a fresh
        // tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Reached without interception when no child took the down, so the slop is checked
                // here as well.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // A finger moving up gives a positive step that raises the offset and hides
                    // the header: mLastY 500 and y 480 scroll by 20.
                    scrollBy(0, (int) (mLastY - y));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinimumVelocity) {
                        // The velocity is negated because an upward finger speed must raise the
                        // offset; the fling is bounded to 0 and the header range.
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
                        invalidate();
                    }
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame applies the scroller's position through the clamping scrollTo and redraws
            // until the fling ends.
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 点(x,y)（view自身坐标）下面是否有还能向上滚动的控件，如ViewPager当前页里的列表
     */
    private static boolean canScrollUpAt(View view, float x, float y) {
        // Returns as soon as any view on the path from the content down to the touched view can
        // still scroll up.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float groupX = x + group.getScrollX();
            float groupY = y + group.getScrollY();
            // Children are checked from last to first, so the one drawn on top wins. Coordinates
            // shift by each group's scroll and each child's position.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && groupX >= child.getLeft() && groupX < child.getRight()
                        && groupY >= child.getTop() && groupY < child.getBottom()) {
                    return canScrollUpAt(child, groupX - child.getLeft(), groupY - child.getTop());
                }
            }
        }
        return false;
    }
}

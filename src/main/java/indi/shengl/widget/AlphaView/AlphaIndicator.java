/*
 * Binds its AlphaView children to a ViewPager's pages in child order, skipping other children when
 * numbering. A tab tap changes the page without animation, and while a page is dragged the two
 * neighbouring tabs cross-fade. When a page is selected, every tab is set fully on or off and the
 * listener is told. A tap on the current tab notifies the listener directly.
 */
package indi.shengl.widget.AlphaView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import indi.shengl.widget.AlphaView.helper.OnTabChangedListner;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：直接子控件中的AlphaView按顺序对应ViewPager的各页（其它子控件如中间的发布按钮不算）。
 * 点标签切到对应页，翻页时标签跟着渐变、选中。
 */
public class AlphaIndicator extends LinearLayout {

    private ViewPager mViewPager;
    private final List<AlphaView> mTabViews = new ArrayList<>();
    private OnTabChangedListner mListener;

    public AlphaIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绑定ViewPager，需在ViewPager设置adapter之后调用
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabViews.clear();
        // Positions count only AlphaView children: with tab, tab, button, tab, the last tab gets
        // position 2.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AlphaView) {
                // Each click listener keeps its own position, taken before the tab is added.
                final int position = mTabViews.size();
                mTabViews.add((AlphaView) child);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() == position) {
                            // The page does not change, so no page event follows; the tap still
                            // counts as a selection.
                            if (mListener != null) {
                                mListener.onTabSelected(position);
                            }
                        } else {
                            // false switches without the sliding animation; onPageSelected then
                            // updates the tabs and the listener.
                            mViewPager.setCurrentItem(position, false);
                        }
                    }
                });
            }
        }
        // The tabs start matching the page already shown, since no page event fires for it.
        selectTab(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging between two pages, their tabs cross-fade with the finger.
                if (positionOffset > 0 && position + 1 < mTabViews.size()) {
                    mTabViews.get(position).setIconAlpha(1 - positionOffset);
                    mTabViews.get(position + 1).setIconAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mListener != null) {
                    mListener.onTabSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        mListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            // Only the given position is fully selected; every other tab, including one left
            // half-faded by a drag, goes to 0.
            mTabViews.get(i).setIconAlpha(i == position ? 1 : 0);
        }
    }
}

/**
 * Stand-in for melnykov's FloatingActionButton (com.melnykov:floatingactionbutton, not served with
 * its recyclerview dependency): a round-sized ImageButton (56dp, 40dp for TYPE_MINI). Attached to a
 * RecyclerView it hides while the list scrolls down and shows again when it scrolls up.
 */
package com.melnykov.fab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MINI = 1;

    private int mType = TYPE_NORMAL;
    private final int mScrollThreshold;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollThreshold = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setType(int type) {
        if (type != mType) {
            mType = type;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) ((mType == TYPE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * This only turns invisible; the library slides the button off-screen with an animation
     * instead.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (Math.abs(dy) > mScrollThreshold) {
                    if (dy > 0) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
        });
    }
}

/**
 * Stand-in for the Android support library's LinearLayoutManager (recyclerview-v7, not served): a
 * vertical (default) or horizontal list; the find*VisibleItemPosition methods answer from the
 * RecyclerView's current scroll position.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** reverseLayout is not supported: items always run from the start. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    boolean isVertical() {
        return mOrientation == VERTICAL;
    }

    public int findFirstVisibleItemPosition() {
        return mRecyclerView != null ? mRecyclerView.findVisible(true, false) : RecyclerView.NO_POSITION;
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return mRecyclerView != null ? mRecyclerView.findVisible(true, true) : RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView != null ? mRecyclerView.findVisible(false, false) : RecyclerView.NO_POSITION;
    }
}

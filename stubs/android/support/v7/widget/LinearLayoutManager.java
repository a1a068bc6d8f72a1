/**
 * Stand-in for the Android support library's LinearLayoutManager (recyclerview-v7, not served): a
 * vertical list; the find*VisibleItemPosition methods answer from the RecyclerView's current scroll
 * position.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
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

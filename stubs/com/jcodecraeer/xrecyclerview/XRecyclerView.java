/**
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served): a RecyclerView whose
 * adapter is wrapped as in the library — position 0 is the refresh header, then the views given to
 * addHeaderView, then the app's items, then the load-more footer (the app's adapter sees its own
 * positions). Pulling down by 64dp at the top calls LoadingListener.onRefresh(); once the last item
 * has come into view by scrolling, onLoadMore() is called, and not again until loadMoreComplete().
 * Header and footer are plain text lines, shown only while refreshing / loading.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;

    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private final TextView mRefreshHeader;
    private final TextView mFootView;
    private final WrapAdapter mWrapAdapter = new WrapAdapter();
    private Adapter mInner;
    private LoadingListener mLoadingListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingData;

    private final int mTouchSlop;
    private final float mPullDistance;
    private float mPullStartY;
    private boolean mPulling;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = 64 * context.getResources().getDisplayMetrics().density;
        mRefreshHeader = line(context);
        mFootView = line(context);
    }

    private static TextView line(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setVisibility(GONE);
        return tv;
    }

    private int itemOffset() {
        return 1 + mHeaderViews.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mInner != null) {
            mInner.unregisterAdapterDataObserver(mDataObserver);
        }
        mInner = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(mWrapAdapter);
    }

    /** The app's own adapter (not the wrapper). */
    @Override
    public Adapter getAdapter() {
        return mInner;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mWrapAdapter.isItem(position) ? 1 : grid.getSpanCount();
                }
            });
        }
        super.setLayoutManager(layout);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        mWrapAdapter.notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            loadMoreComplete();
        }
    }

    /** Only the library's spinner look; nothing to do here. */
    public void setRefreshProgressStyle(int style) {
    }

    /** Only the library's spinner look; nothing to do here. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** Starts a refresh as if pulled: shows the header and calls onRefresh(). */
    public void refresh() {
        if (mPullRefreshEnabled && mLoadingListener != null) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        mRefreshing = false;
        showLine(mRefreshHeader, null);
        loadMoreComplete();
    }

    public void loadMoreComplete() {
        mLoadingData = false;
        showLine(mFootView, null);
    }

    private void showLine(TextView line, String text) {
        int visibility = text != null ? VISIBLE : GONE;
        if (text != null) {
            line.setText(text);
        }
        if (line.getVisibility() != visibility) {
            line.setVisibility(visibility);
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        showLine(mRefreshHeader, "正在刷新...");
        mLoadingListener.onRefresh();
    }

    // ---------- load more ----------

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx > 0 || dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (mLoadingListener == null || !mLoadingMoreEnabled || mLoadingData || mRefreshing
                || mInner == null || mInner.getItemCount() == 0
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // The footer after the last item has no size until it shows, so the last item counts.
        if (last >= mWrapAdapter.getItemCount() - 2) {
            mLoadingData = true;
            showLine(mFootView, "正在加载...");
            mLoadingListener.onLoadMore();
        }
    }

    // ---------- pull to refresh ----------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && mPullRefreshEnabled && !mRefreshing && mLoadingListener != null
                        && ev.getY() - mPullStartY > mTouchSlop && !canScrollVertically(-1)
                        && getLayoutManager() instanceof LinearLayoutManager) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // While pulling, nothing moves here: the list just stops taking the touch. The
                // header shows only after the finger lifts more than 64dp below where it went
                // down. The library's arrow header instead grows with the drag and refreshes on
                // release past its height.
                if (mPulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getY() - mPullStartY > mPullDistance) {
                        startRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Refresh header, header views, the app's items, load-more footer. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        boolean isItem(int position) {
            return position >= itemOffset() && position < getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return itemOffset() + (mInner != null ? mInner.getItemCount() : 0) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < itemOffset()) {
                return HEADER_INIT_INDEX + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return mInner.getItemViewType(position - itemOffset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            int header = viewType - HEADER_INIT_INDEX;
            if (header >= 0 && header < mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(header));
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) {
                mInner.onBindViewHolder(holder, position - itemOffset());
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}

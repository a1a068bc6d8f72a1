/*
 * Gives RecyclerView grid cells equal gaps between columns and between rows but none at the outer
 * edges, converting the fixed dp gap to pixels on each call.
 */
package indi.shengl.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import indi.shengl.util.SystemUtil;

/**
 * 网格列表间距：列与列、行与行之间留同样的空隙，外边不留
 */
public class GridInsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * 间距，dp
     */
    private static final int INSET_DP = 5;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position report -1 and get no offsets.
        if (position < 0) {
            return;
        }
        int spanCount = 1;
        // Any other layout manager counts as one column, which makes left and right both 0.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int inset = SystemUtil.dip2px(parent.getContext(), INSET_DP);
        int column = position % spanCount;
        // Each column gives up the same total width, so the cells stay equally wide: e.g. 4 columns
        // and 10px give 0/7, 2/5, 5/2, 7/0.
        outRect.left = column * inset / spanCount;
        outRect.right = inset - (column + 1) * inset / spanCount;
        // The first spanCount positions form the top row and get no top gap.
        if (position >= spanCount) {
            outRect.top = inset;
        }
    }
}

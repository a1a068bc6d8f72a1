/*
 * Scrolls a RecyclerView so item n ends at the top, jumping when it is off screen and scrolling by
 * pixels when it is already visible.
 */
package com.lorvorix.xianzhi.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 界面工具
 */
public class UIUtils {

    /**
     * 把列表滚动到第 n 项，使它在最上面
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView recyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem || n > lastItem) {
            // 在屏幕外：直接跳过去
            recyclerView.scrollToPosition(n);
        } else {
            // 已在屏幕上：往上滚动到它的顶部
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            // The child index is counted from the first visible item: firstItem 3 and n 5 give
            // child 2, and scrolling by its top brings it flush.
            recyclerView.scrollBy(0, top);
        }
    }
}

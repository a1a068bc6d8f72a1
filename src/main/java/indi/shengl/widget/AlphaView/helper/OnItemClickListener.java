/*
 * Callback for a tapped list item, given its position and view.
 */
package indi.shengl.widget.AlphaView.helper;

import android.view.View;

/**
 * 列表条目点击回调
 */
public interface OnItemClickListener {

    void onItemClick(int position, View view);
}

/** Stand-in for Fragmentation's SwipeBackFragment (fragmentation-swipeback, not served): swipe-to-close is not offered; the view is used as it is. */
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    protected View attachToSwipeBack(View view) {
        return view;
    }
}

package indi.shengl.widget.AlphaView.helper;

/**
 * 底部导航选中回调
 */
public interface OnTabChangedListner {

    /**
     * Called once for each selection, also when the tab that is already selected is tapped again.
     */
    void onTabSelected(int tabNum);
}

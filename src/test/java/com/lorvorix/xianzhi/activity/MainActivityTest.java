/*
 * Drives MainActivity through its four bottom tabs, a pushed search screen, and connectivity
 * broadcasts that toggle its no-network tip. Each tab click is checked against the ViewPager index
 * and against text the page shows. Back from the search screen must leave MainFragment on top. The
 * network test rewrites the shadow ConnectivityManager's active network and then broadcasts
 * CONNECTIVITY_ACTION, so the activity sees each change as it would a system one.
 */
package com.lorvorix.xianzhi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment.home.MainFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsSearchHistoryBackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppTestBase {

    @Test
    public void bottomTabsSwitchPagesAndBackReturnsFromAStartedScreen() {
        MainActivity main = startMain();
        View root = root(main);
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(0, pages.getCurrentItem());
        assertTrue(shows(root, "搜索你想要的宝贝"));

        // Each tab moves the pager to its own index: activity 1, message 2, mine 3, and home back
        // to 0.
        main.findViewById(R.id.av_activity).performClick();
        waitIdle();
        assertEquals(1, pages.getCurrentItem());
        assertTrue(shows(root, "专题精选"));

        main.findViewById(R.id.av_message).performClick();
        waitIdle();
        assertEquals(2, pages.getCurrentItem());

        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        assertEquals(3, pages.getCurrentItem());
        assertTrue(shows(root, "意见反馈"));

        main.findViewById(R.id.av_home).performClick();
        waitIdle();
        assertEquals(0, pages.getCurrentItem());
        // The search bar pushes GoodsSearchHistoryBackFragment. onBackPressed must pop that
        // fragment rather than close the activity.
        main.findViewById(R.id.ll_search).performClick();
        waitIdle();
        assertTrue(top(main) instanceof GoodsSearchHistoryBackFragment);
        main.onBackPressed();
        waitIdle();
        assertTrue(top(main) instanceof MainFragment);
    }

    @Test
    public void losingTheConnectionShowsTheNoNetworkTip() {
        // The connected state is set before the activity starts, so the test begins from a known
        // network with the tip hidden.
        setNetwork(NetworkInfo.State.CONNECTED);
        MainActivity main = startMain();
        View tip = main.tv_no_data_tip;
        assertEquals(View.GONE, tip.getVisibility());

        setNetwork(NetworkInfo.State.DISCONNECTED);
        waitIdle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        setNetwork(NetworkInfo.State.CONNECTED);
        waitIdle();
        assertEquals(View.GONE, tip.getVisibility());
    }

    /**
     * Installs a Wi-Fi NetworkInfo in the given state as the active network, then broadcasts the
     * change. Without the broadcast, registered receivers would not hear of it, even though
     * getActiveNetworkInfo already returns the new info.
     */
    private void setNetwork(NetworkInfo.State state) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

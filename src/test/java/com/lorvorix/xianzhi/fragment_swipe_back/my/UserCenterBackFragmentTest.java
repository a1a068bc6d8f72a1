/*
 * Checks another user's page, which B opens from a home feed card: the profile, the counts, the
 * goods tabs, following, and the sticky header's scroll across tab switches, reopenings and a page
 * stacked on top. openFromFeed signs B in, starts main and returns the page; shown reads a single
 * TextView.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCenterBackFragmentTest extends AppTestBase {
    Account a, b;
    MainActivity main;

    /** B, the app's user, opens A's page from the owner's face on a home feed card. */
    private View openFromFeed(String title) {
        b = signInApp("13800000002");
        main = startMain();
        // Call this after A's goods exist, since the feed card found by its title is what leads to
        // A.
        row(root(main), title).findViewById(R.id.sdv_user_pic).performClick();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
        return ((Fragment) top(main)).getView();
    }

    private static String shown(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aUsersPageShowsTheProfileAndGoodsByTabAndFollowingReachesTheServer() {
        a = account("13800000001");
        a.call("POST", "/user/update", "name", "老张", "signature", "闲置不如送人");
        // The lamp given to a third account fills the 已送出 tab and the 已赠送 count, while the bike
        // stays waiting.
        give(a, publish(a, "旧台灯一个", "1"), "13800000003");
        publish(a, "二手自行车", "1");
        View page = openFromFeed("二手自行车");
        assertTrue(shows(page, "老张") && shows(page, "闲置不如送人") && shows(page, "已赠送 1"));
        // Counts per tab: one waiting (the bike), one given (the lamp) and none received.
        assertEquals("1", shown(page, R.id.tv_goods_type_num_1));
        assertEquals("1", shown(page, R.id.tv_goods_type_num_2));
        assertEquals("0", shown(page, R.id.tv_goods_type_num_3));
        ViewPager tabs = page.findViewById(R.id.id_stickynavlayout_viewpager);
        assertTrue(shows(currentPage(tabs), "二手自行车"));
        assertFalse(shows(currentPage(tabs), "旧台灯一个"));
        tap(page, "已送出");
        assertTrue(shows(currentPage(tabs), "旧台灯一个"));
        assertFalse(shows(currentPage(tabs), "二手自行车"));
        tap(page, "已获得");
        assertTrue(shows(currentPage(tabs), "暂无内容"));

        tap(page, "+ 关注");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following is checked in the store, which maps each follower's uid to the uids that user
        // follows.
        assertTrue(server.store().follows.get(b.uid).contains(a.uid));
        tap(page, "已关注");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store().follows.get(b.uid).contains(a.uid));
        assertTrue(shows(page, "+ 关注"));
    }

    @Test
    public void backOnATabWhoseListIsAtItsTopTheHeaderShowsAgain() {
        a = account("13800000001");
        publish(a, "二手自行车", "1");
        View page = openFromFeed("二手自行车");
        View header = page.findViewById(R.id.stickyNavLayout);
        tap(page, "已送出");
        // Switching to 已送出 leaves the header scrolled; returning to 待赠送, whose list is at its top,
        // must reset it to 0.
        assertTrue(header.getScrollY() > 0);
        tap(page, "待赠送");
        assertEquals(0, header.getScrollY());
    }

    @Test
    public void backFromASecondUserPageOpenedFromTheFirstAPullStillRefreshesTheFirst() {
        a = account("13800000001");
        publish(a, "二手自行车", "1");
        View page = openFromFeed("二手自行车");
        // Opens the goods page from A's tab, then a second user page from a face on it. Two back
        // presses return to the first page's own view.
        tap(page, "二手自行车");
        topView(main, R.id.sdv_user_pic_4).performClick();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
        main.onBackPressed();
        waitIdle();
        main.onBackPressed();
        waitIdle();
        assertEquals(page, ((Fragment) top(main)).getView());

        // Two pulls, and only the second comes after the rename, so the new name can arrive only
        // through a refresh of the first page after the stacked page was closed.
        drag(root(main), 100, 150, 100, 450);
        a.call("POST", "/user/update", "name", "老张");
        drag(root(main), 100, 150, 100, 450);
        assertTrue(shows(page, "老张"));
    }

    @Test
    public void aUsersPageOpenedAgainPutsTheHeaderWhereItDidTheFirstTime() {
        a = account("13800000001");
        publish(a, "二手自行车", "1");
        View page = openFromFeed("二手自行车");
        tap(page, "已送出");
        // Header offset after the first visit's tab switch; a fresh page for the same user must
        // end at the same offset.
        int first = page.findViewById(R.id.stickyNavLayout).getScrollY();
        main.onBackPressed();
        waitIdle();
        row(root(main), "二手自行车").findViewById(R.id.sdv_user_pic).performClick();
        waitIdle();
        page = ((Fragment) top(main)).getView();
        tap(page, "已送出");
        assertEquals(first, page.findViewById(R.id.stickyNavLayout).getScrollY());
    }
}

/*
 * Exercises the home feed's two pages, latest and follow, each an XRecyclerView inside a ViewPager
 * under a sticky nav layout. The main field holds the activity each test starts. The helpers find
 * a page's list, join its adapter titles for exact order checks, and pull down to refresh. Tests
 * cover ordering and filtering, paging, back-to-top, refresh, the follow page's empty notice, and
 * likes while signed in and signed out.
 */
package com.lorvorix.xianzhi.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.adapter.GoodsAdapter;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.network.bean.ApiGoodsListBean;

import org.junit.Test;

public class HomeFeedTest extends AppTestBase {
    MainActivity main;

    /** The list of the home feed's page: 0 最新, 1 关注. */
    XRecyclerView list(int page) {
        ViewPager pages = (ViewPager) main.findViewById(R.id.id_stickynavlayout_viewpager);
        return pages.getChildAt(page).findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    /**
     * Every title is followed by a comma, so two goods give "a,b," and an empty list gives an
     * empty string. The tests compare against exactly this form.
     */
    static String titles(XRecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (ApiGoodsListBean goods : ((GoodsAdapter) list.getAdapter()).getData()) {
            out.append(goods.getTitle()).append(',');
        }
        return out.toString();
    }

    /**
     * A downward drag from y 150 to y 450 pulls the feed to refresh it.
     */
    void pullDown() {
        drag(root(main), 100, 150, 100, 450);
    }

    @Test
    public void feedListsOnShelfGoodsNewestFirstLoadsMoreAndRefreshes() {
        Account a = account("13800000001"), b = account("13800000002");
        // The twelve goods alternate owners: even numbers belong to a and odd numbers to b.
        for (int i = 1; i <= 12; i++) {
            publish(i % 2 == 0 ? a : b, "物品" + i, "1");
        }
        // Goods 12 is given away and goods 11 is taken off the shelf. The first page skips 11 but
        // keeps 12, which shows its status label.
        give(a, "12", "13800000009");
        b.call("PUT", "/goods/under/11");
        main = startMain();
        XRecyclerView latest = list(0);
        assertEquals("物品12,物品10,物品9,物品8,物品7,物品6,物品5,物品4,物品3,物品2,", titles(latest));
        assertEquals(View.VISIBLE, latest.getChildAt(0).findViewById(R.id.tv_goods_status).getVisibility());

        // Scrolling to the end loads 物品1 after the first ten. A second scroll finds no more goods,
        // so the count stays at 11.
        latest.scrollBy(0, 100000);
        waitIdle();
        assertTrue(titles(latest).endsWith("物品3,物品2,物品1,"));
        latest.scrollBy(0, 100000);
        waitIdle();
        assertEquals(11, latest.getAdapter().getItemCount());

        // Dragging up scrolls the sticky layout. The flBtn button must bring both the layout and
        // the list back to the top.
        drag(root(main), 100, 400, 100, 100);
        assertTrue(HomeFragment.stickyNavLayout.getScrollY() > 0);
        ((View) latest.getParent()).findViewById(R.id.flBtn).performClick();
        waitIdle();
        assertEquals(0, HomeFragment.stickyNavLayout.getScrollY());
        assertTrue(!latest.canScrollVertically(-1));

        // After a refresh the new goods comes first, and the list is cut back to a single page of
        // ten.
        publish(b, "新物品", "2");
        pullDown();
        assertTrue(titles(latest).startsWith("新物品,物品12,"));
        assertEquals(10, latest.getAdapter().getItemCount());

        latest.getChildAt(0).findViewById(R.id.ll_item).performClick();
        waitIdle();
        assertTrue(top(main) instanceof GoodsDetailsBackFragment);
    }

    @Test
    public void followTabShowsTheFollowedUsersGoodsOrTheEmptyNotice() {
        Account a = account("13800000001"), b = account("13800000002");
        publish(a, "甲的物品", "1");
        publish(b, "乙的物品", "1");
        Account me = signInApp("13800000003");
        main = startMain();
        click(root(main), "关注");
        View follow = (View) list(1).getParent();
        assertEquals(View.VISIBLE, follow.findViewById(R.id.ll_no_data).getVisibility());
        assertTrue(shows(follow, "暂无内容"));

        me.call("POST", "/follow", "friendUserId", a.uid);
        pullDown();
        assertEquals("甲的物品,", titles(list(1)));
        assertEquals(View.GONE, follow.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals("乙的物品,甲的物品,", titles(list(0)));
    }

    @Test
    public void likeFromACardRaisesTheCountAndSurvivesARefresh() {
        // Like state is checked right after the click and again after a refresh, so it must come
        // back from the server and not only from the card.
        String id = publish(account("13800000001"), "台灯", "5");
        Account me = signInApp("13800000003");
        main = startMain();
        list(0).getChildAt(0).findViewById(R.id.ll_like).performClick();
        waitIdle();
        assertLiked(list(0).getChildAt(0));
        assertTrue(server.store().goods.get(id).praise.contains(me.uid));

        pullDown();
        assertLiked(list(0).getChildAt(0));
    }

    /**
     * Expects a count of one and the selected like icon.
     */
    private static void assertLiked(View card) {
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_like_num)).getText().toString());
        ImageView mark = card.findViewById(R.id.iv_like_tip);
        assertEquals(R.mipmap.homepage_nice_selected2x, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void likeWhenSignedOutOpensSignIn() {
        String id = publish(account("13800000001"), "台灯", "5");
        main = startMain();
        View card = list(0).getChildAt(0);
        card.findViewById(R.id.ll_like).performClick();
        waitIdle();
        assertTrue(top(main) instanceof LoginBackFragment);
        assertEquals("0", ((TextView) card.findViewById(R.id.tv_like_num)).getText().toString());
        assertTrue(server.store().goods.get(id).praise.isEmpty());
    }
}

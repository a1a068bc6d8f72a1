/*
 * Tests the candy page, which shows a user's usable candy, a task list and frozen records. Each
 * test builds its accounts and goods through the test backend before `startMain`, so the page
 * loads that state on its first fetch. The first test checks what the giver sees after an
 * in-person gift, and that the page's buttons lead to chat and to the home tab. The second test
 * follows an applicant's candy from being frozen on applying, to being released when another
 * applicant is chosen, to being spent on receipt.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.activity.rongyun.ConversationActivity;
import com.lorvorix.xianzhi.fragment.home.MainFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;

import org.junit.Test;

public class MyCandyBackFragmentTest extends AppTestBase {
    MainActivity main;

    /**
     * Taps the My tab, then the candy row, and idles after each tap so the fragment transaction
     * finishes before the next view lookup; returns the fragment on top.
     */
    private MyCandyBackFragment openCandy() {
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        main.findViewById(R.id.ll_my_candy).performClick();
        waitIdle();
        return top(main);
    }

    /**
     * Reads the text of a view inside the fragment now on top, so ids are looked up in the candy
     * page and not in a screen below it.
     */
    private String shown(int id) {
        return ((TextView) topView(main, id)).getText().toString();
    }

    @Test
    public void balancesTasksAndFrozenRecordsAndTheirButtons() {
        Account owner = signInApp("13800000001");
        Account b = account("13800000002");
        String goodsId = publish(owner, "旧台灯一个", "1");
        applyFor(b, goodsId, 2);
        // An in-person hand-over (`shareType` 2) leaves the giver waiting for the receiver's
        // confirmation, and the page lists that as a frozen record.
        owner.call("POST", "/give/goods", "goodsId", goodsId, "toUserId", b.uid);
        owner.call("POST", "/complete/logistics/info", "goodsId", goodsId, "shareType", "2");
        main = startMain();
        View root = root(main);
        openCandy();
        assertEquals("90", shown(R.id.tv_usable));
        assertEquals("5", shown(R.id.tv_goods_type_1));
        // The 20 on the second counter matches the in-person reward that the shipping test records
        // as a frozen amount for the giver.
        assertEquals("20", shown(R.id.tv_goods_type_2));
        assertTrue(shows(root, "发布一件闲置物品"));

        topView(main, R.id.ll_goods_type_2).performClick();
        waitIdle();
        assertTrue(shows(root, "等待对方确认收货"));
        assertTrue(shows(root, "赠送《旧台灯一个》"));
        // `rySendInfo` is a static field that outlives earlier tests, so it is cleared here; the
        // later assertion can then only pass if the click set it.
        ConversationActivity.rySendInfo.shareId = null;
        click(root, "联系TA");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(b.uid, chat.getData().getQueryParameter("targetId"));
        assertEquals(goodsId, ConversationActivity.rySendInfo.shareId);
        assertEquals("旧台灯一个", ConversationActivity.rySendInfo.title);

        topView(main, R.id.ll_goods_type_1).performClick();
        waitIdle();
        click(root, "去首页");
        assertTrue(top(main) instanceof MainFragment);
        // Item 0 of the main pager is the first tab, so the button must both pop the candy page
        // and switch tabs.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void candyIsFrozenOnApplyingReleasedWhenAnotherIsChosenAndSpentOnReceipt() {
        Account owner = account("13800000001");
        Account b = account("13800000002");
        Account me = signInApp("13800000003");
        String goodsId = publish(owner, "旧台灯一个", "1");
        applyFor(b, goodsId, 2);
        applyFor(me, goodsId, 3);
        Store.User ownerUser = server.store().users.get(owner.uid), bUser = server.store().users.get(b.uid);
        // B's level-2 application froze 20 candy, so usable reads 40 here; once the goods go to
        // someone else it is back to 60, with nothing frozen.
        assertEquals(40, bUser.usable);
        owner.call("POST", "/give/goods", "goodsId", goodsId, "toUserId", me.uid);
        assertEquals(60, bUser.usable);
        assertEquals("0", b.call("GET", "/my/candy").getJSONObject("data").getString("frozen"));

        main = startMain();
        View root = root(main);
        openCandy();
        // The signed-in applicant chose level 3, so 30 candy is frozen and 30 stays usable.
        assertEquals("30", shown(R.id.tv_usable));
        assertEquals("30", shown(R.id.tv_goods_type_2));
        topView(main, R.id.ll_goods_type_2).performClick();
        waitIdle();
        assertTrue(shows(root, "申请物品冻结"));
        assertTrue(shows(root, "+30"));
        click(root, "查看物品");
        assertTrue(top(main) instanceof GoodsDetailsBackFragment);

        // Courier shipping (`shareType` 1) needs a tracking number and a company; receipt is
        // confirmed only after this.
        owner.call("POST", "/complete/logistics/info", "goodsId", goodsId, "shareType", "1", "expressNo", "SF100",
                "companyCode", "SF", "companyName", "顺丰速运");
        int before = ownerUser.usable;
        me.call("POST", "/receive/goods", "goodsId", goodsId, "content", "谢谢你的台灯");
        // On receipt the 30 frozen candy is spent, not returned: usable stays 30 while frozen
        // drops to 0, and the giver gains 32.
        assertEquals(30, server.store().users.get(me.uid).usable);
        assertEquals("0", me.call("GET", "/my/candy").getJSONObject("data").getString("frozen"));
        assertEquals(before + 32, ownerUser.usable);
    }
}

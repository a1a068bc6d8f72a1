/*
 * Drives the 我申请的 list as B, against a test server whose store the tests both read and edit
 * directly. start() builds the shared state: two applications, with the lamp given to B. open()
 * walks main to the list. The helpers press or read the latest dialog and find a goods's
 * application in the store. Each test then checks what a row offers and what its action changes:
 * application and goods statuses, and B's usable candy.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import backend.Store;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.update_view.eventbus.CommonEvenBus;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我申请的 and what its rows lead to: receipt with thanks, cancelling, giving up. A tall screen shows every row. */
@Config(qualifiers = "h1600dp")
public class MyApplyBackFragmentTest extends AppTestBase {
    static final String LAMP = "旧台灯一个", BIKE = "二手自行车";
    Account a, b;
    /**
     * Goods ids returned by publish; they are used in server calls and to find each goods's stored
     * application.
     */
    String lamp, bike;
    MainActivity main;

    /** A publishes a lamp and a bike; B, the app's user, applies for both (10 candy each); A gives B the lamp. */
    private void start() {
        a = account("13800000001");
        lamp = publish(a, LAMP, "1");
        bike = publish(a, BIKE, "1");
        b = signInApp("13800000002");
        for (String goods : new String[] {lamp, bike}) {
            b.call("POST", "/goods/apply", "goodsId", goods, "giftType", "1", "name", "李四", "phone", "13800000002", "address", "文三路1号");
        }
        a.call("POST", "/give/goods", "goodsId", lamp, "toUserId", b.uid);
    }

    /**
     * Call this after any store setup the list should show, because the list is fetched on
     * opening; waitIdle lets that load finish before page() is read.
     */
    private View open() {
        main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_apply).performClick();
        waitIdle();
        return page();
    }

    private View page() {
        return ((Fragment) top(main)).getView();
    }

    /**
     * Presses the positive button of the latest dialog and waits for the request it starts, so the
     * toasts and store checks that follow see its outcome.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
    }

    /**
     * True only while the latest dialog is still showing and its window contains the text, so an
     * earlier dialog that was dismissed does not count.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Linear search over all stored applications that returns the first one for the goods, or
     * null. Each goods here has one application, from B.
     */
    private Store.Apply apply(String goodsId) {
        for (Store.Apply apply : server.store().applies.values()) {
            if (apply.goodsId.equals(goodsId)) {
                return apply;
            }
        }
        return null;
    }

    @Test
    public void theListShowsEachApplicationByTabAndItsGoodsOwnerChatAndShipment() {
        start();
        // shareType 1 with a courier and number ships the lamp, so its row offers 确认收取 and the
        // tracking page later shows SF1001.
        a.call("POST", "/complete/logistics/info", "goodsId", lamp, "shareType", "1", "expressNo", "SF1001", "companyCode", "SF", "companyName", "顺丰");
        View page = open();
        View row = row(page, LAMP);
        assertTrue(shows(row, "已成功") && shows(row, "确认收取") && shows(row, "附赠礼物：喜欢（10糖果）"));
        assertTrue(shows(row(page, BIKE), "申请中") && shows(row(page, BIKE), "取消申请"));
        ViewPager pager = page.findViewById(R.id.viewPager);
        tap(page, "已完成");
        assertTrue(shows(currentPage(pager), LAMP));
        assertFalse(shows(currentPage(pager), BIKE));
        tap(page, "申请中");
        assertFalse(shows(currentPage(pager), LAMP));
        tap(page, "全部");

        // row was found before navigating and is reused after each back press, so these steps rely
        // on the list keeping that same row view.
        row.findViewById(R.id.sdv_goods_pic).performClick();
        waitIdle();
        assertTrue(top(main) instanceof GoodsDetailsBackFragment);
        main.onBackPressed();
        waitIdle();
        row.findViewById(R.id.sdv_user_pic).performClick();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
        assertTrue(shows(page(), name(a)));
        main.onBackPressed();
        waitIdle();
        tap(row, "私聊");
        // The chat starts a new activity whose data URI carries the owner's uid as targetId.
        assertEquals(a.uid, shadowOf(main).getNextStartedActivity().getData().getQueryParameter("targetId"));
        tap(row, "查看物流");
        assertTrue(top(main) instanceof LogisticsBlockBackFragment);
        assertTrue(shows(page(), "SF1001"));
    }

    @Test
    public void receiptNeedsAFiveCharacterThanksSettlesTheCandyAndTheGiverSeesTheThanks() {
        start();
        a.call("POST", "/complete/logistics/info", "goodsId", lamp, "shareType", "2");
        // Read before receipt so the settlement can be checked as a difference: the giver's usable
        // afterwards must equal this value + 10.
        int giversCandy = server.store().users.get(a.uid).usable;
        tap(row(open(), LAMP), "确认收取");
        EditText thanks = page().findViewById(R.id.et_content);
        thanks.setText("谢谢你");
        page().findViewById(R.id.btn_confirm).performClick();
        assertEquals("感谢要真诚哦，至少得5个字吧", ShadowToast.getTextOfLatestToast());
        // 201 copies of 谢: new char[201] is 201 NUL chars, and each one is replaced. That is one
        // over the 200 limit the toast names.
        thanks.setText(new String(new char[201]).replace('\0', '谢'));
        page().findViewById(R.id.btn_confirm).performClick();
        assertEquals("内容最多200字", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reaches the server; the goods is still at status 3.
        assertEquals(3, server.store().goods.get(lamp).status);

        thanks.setText("谢谢你的台灯，很好用");
        page().findViewById(R.id.btn_confirm).performClick();
        waitIdle();
        assertTrue(top(main) instanceof MyApplyBackFragment);
        Store.Goods goods = server.store().goods.get(lamp);
        assertEquals(4, goods.status);
        assertEquals(4, apply(lamp).status);
        assertEquals(giversCandy + 10, server.store().users.get(a.uid).usable);
        JSONObject candy = b.call("GET", "/my/candy").getJSONObject("data");
        // The figures imply B started with 60: two applications froze 10 each, leaving 40 usable.
        // After receipt only the bike's 10 stays frozen.
        assertEquals("40", candy.getString("usable"));
        assertEquals("10", candy.getString("frozen"));

        // Posting this event with the lamp's id brings up the thanks view checked below; waitIdle
        // lets it load.
        CommonEvenBus seeThanks = new CommonEvenBus("E04-03");
        seeThanks.setGoodsId(lamp);
        EventBus.getDefault().post(seeThanks);
        waitIdle();
        assertTrue(shows(page(), "谢谢你的台灯，很好用"));
    }

    @Test
    public void cancellingAnApplicationAndGivingUpAGiftReturnTheCandy() {
        start();
        synchronized (server.store()) {
            // The bike's application is aged by 24 * 3600 and the lamp's decision by 72 * 3600,
            // matching the 24 and 72 hours the too-early dialogs name, so both actions become
            // allowed. The store is locked while its times change.
            apply(bike).createdAt -= 24 * 3600;
            apply(lamp).decidedAt -= 72 * 3600;
        }
        View page = open();
        tap(row(page, BIKE), "取消申请");
        confirm();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, apply(bike).status);
        // Cancelling returns the bike's 10: 40 + 10 = 50.
        assertEquals(50, server.store().users.get(b.uid).usable);

        tap(row(page, LAMP), "不要了");
        confirm();
        assertEquals("已取消，糖果已退回", ShadowToast.getTextOfLatestToast());
        // Giving up puts the goods back at status 1 and also returns the lamp's 10: 50 + 10 = 60.
        assertEquals(1, server.store().goods.get(lamp).status);
        assertEquals(60, server.store().users.get(b.uid).usable);
    }

    @Test
    public void tooEarlyCancelAndGiveUpAreExplainedAndAnOwnersDecisionMeanwhileShowsTheServersReason() {
        start();
        View page = open();
        tap(row(page, BIKE), "取消申请");
        // Without aging, each action only explains its waiting time; the statuses below show that
        // nothing changed on the server.
        assertTrue(dialogShows("发起申请24小时后，物主仍未决定赠送对象则可以取消申请"));
        tap(row(page, LAMP), "不要了");
        assertTrue(dialogShows("申请72小时后，物主仍未发货则可以取消此次交易"));
        assertEquals(1, apply(bike).status);
        assertEquals(3, apply(lamp).status);

        synchronized (server.store()) {
            apply(bike).createdAt -= 24 * 3600;
        }
        // Backing out and reopening the list reloads it, so the aged bike row is the one tapped
        // next.
        main.onBackPressed();
        main.findViewById(R.id.ll_apply).performClick();
        waitIdle();
        // The owner decides after the list has loaded, so the app still offers the cancel and only
        // the server's answer can refuse it.
        a.call("POST", "/give/goods", "goodsId", bike, "toUserId", b.uid);
        tap(row(page(), BIKE), "取消申请");
        confirm();
        assertTrue(dialogShows("物主已经决定了赠送对象"));
        assertEquals(3, apply(bike).status);
        // A refused cancel returns nothing, so B stays at 40.
        assertEquals(40, server.store().users.get(b.uid).usable);
    }
}

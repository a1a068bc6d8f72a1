/*
 * Exercises the 我的 tab of MainActivity. Accounts, goods, an application and a like are first set
 * up through the server, then the tab's name and counts are compared with the store. Each row is
 * tapped to check which back fragment it pushes; ROWS and the screens array in the first test are
 * parallel, index for index. Other tests follow the recommend row to the share chooser and check
 * that, signed out, the account rows lead to sign-in.
 */
package com.lorvorix.xianzhi.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.FeedbackBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyApplyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyGiveBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyLikeBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.RecommendBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.UserCenterBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.MyCandyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.setting.SettingBackFragment;

import org.junit.Test;

public class MyFragmentTest extends AppTestBase {
    /**
     * Row ids in the order the screens array expects. ll_my_recommend is GONE on the tab, but
     * performClick still reaches its listener.
     */
    static final int[] ROWS = {R.id.ll_my_candy, R.id.ll_give, R.id.ll_apply, R.id.ll_admire, R.id.ll_my_like,
            R.id.ll_feedback, R.id.ll_setting, R.id.ll_my_recommend, R.id.ll_user_info};
    /**
     * Set by openMyTab and read by open and shown, so every test calls openMyTab before either.
     */
    MainActivity main;

    private void openMyTab() {
        main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
    }

    /** Taps the row (the hidden recommend row too, whose listener is set) and returns the screen it opened. */
    private Object open(int row) {
        main.findViewById(row).performClick();
        waitIdle();
        return top(main);
    }

    /**
     * The id must name a TextView, since the view is cast before its text is read.
     */
    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTheAccountAndItsCountsAndEachRowOpensItsScreen() {
        Account a = account("13800000001");
        String lamp = publish(a, "旧台灯一个", "1");
        Account b = signInApp("13800000002");
        b.call("POST", "/user/update", "name", "小李");
        publish(b, "三本旧书", "1");
        // b, the signed-in user, publishes one goods, applies for a's lamp and likes it, so each
        // of b's give, apply and admire counts reads 1.
        b.call("POST", "/goods/apply", "goodsId", lamp, "giftType", "2", "name", "李四", "phone", "13800000002", "address", "文三路1号");
        b.call("POST", "/goods/praise", "goodsId", lamp);
        openMyTab();
        assertEquals("小李", shown(R.id.tv_user_name));
        // The candy value is taken from the store's usable field for b rather than fixed, so it
        // matches whatever the server credited.
        assertEquals("" + server.store().users.get(b.uid).usable, shown(R.id.tv_my_candy));
        assertEquals("1", shown(R.id.tv_give));
        assertEquals("1", shown(R.id.tv_apply));
        assertTrue(shows(main.findViewById(R.id.ll_admire), "1"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_recommend).getVisibility());

        Class<?>[] screens = {MyCandyBackFragment.class, MyGiveBackFragment.class, MyApplyBackFragment.class,
                GoodsBackFragment.class, MyLikeBackFragment.class, FeedbackBackFragment.class, SettingBackFragment.class,
                RecommendBackFragment.class, UserCenterBackFragment.class};
        for (int i = 0; i < ROWS.length; i++) {
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(open(ROWS[i])));
            // Back is skipped after the last row, so the user center stays on top for the checks
            // that follow.
            if (i < ROWS.length - 1) {
                main.onBackPressed();
                waitIdle();
            }
        }
        assertTrue(shows(topView(main, R.id.tv_name), "小李"));
        // On the user's own center the follow button and the right icon are hidden.
        assertEquals(View.GONE, topView(main, R.id.btn_follow).getVisibility());
        assertEquals(View.GONE, topView(main, R.id.iv_right).getVisibility());
    }

    @Test
    public void recommendSharesATextWithFriends() {
        signInApp("13800000002");
        openMyTab();
        open(R.id.ll_my_recommend);
        topView(main, R.id.tv_share).performClick();
        // The tap starts a chooser; the ACTION_SEND intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("闲置的东西送给需要的人"));
    }

    @Test
    public void signedOutTheGatedRowsAndTheHeaderAskForSignIn() {
        openMyTab();
        assertTrue(shows(root(main), "登录 / 注册"));
        // Only these six rows need an account; feedback is then checked to open without sign-in.
        for (int row : new int[] {R.id.ll_my_candy, R.id.ll_give, R.id.ll_apply, R.id.ll_admire, R.id.ll_my_like, R.id.ll_user_info}) {
            assertTrue(open(row) instanceof LoginBackFragment);
            main.onBackPressed();
            waitIdle();
        }
        assertTrue(open(R.id.ll_feedback) instanceof FeedbackBackFragment);
    }
}

/*
 * Tests the gift popup shown by 我想要 on a goods page. Each gift level costs candy (10, 20 or 30, as
 * the popup shows), and the signed-in user's usable candy is brought down to 10 by two earlier
 * applications. `want` opens the popup, picks a level and confirms. `tip` returns the tip dialog
 * that follows, so its buttons can be clicked. A level that costs exactly the usable amount asks
 * first and can lead to the form or the candy page. A level that costs more opens a shortage alert
 * that leads to the candy page.
 */
package com.lorvorix.xianzhi.popupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.dialog.ListTipDialog;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyWantBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.MyCandyBackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GiftsPopupWindowTest extends AppTestBase {
    MainActivity main;

    /** 我想要, then the gift level and 确定; returns the popup's view as it was shown. */
    private View want(int level) {
        topView(main, R.id.ll_my_want).performClick();
        waitIdle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View gifts = pop.getContentView();
        // Level 1 and 2 pick their own rows; any other value picks the third gift.
        gifts.findViewById(level == 1 ? R.id.ll_gift_1 : level == 2 ? R.id.ll_gift_2 : R.id.ll_gift_3).performClick();
        click(gifts, "确定");
        return gifts;
    }

    @Test
    public void giftsShowTheirCandyLevelOneAsksFirstAndTooLittleCandyLeadsToTheCandyPage() {
        Account owner = account("13800000001");
        Account me = signInApp("13800000002");
        // Applying at levels 3 and 2 ties up 50 candy, leaving the 10 usable that the popup shows.
        applyFor(me, publish(owner, "旧书一本", "1"), 3);
        applyFor(me, publish(owner, "旧伞一把", "1"), 2);
        publish(owner, "旧台灯一个", "1");
        main = startMain();
        View root = root(main);
        tap(root, "旧台灯一个");

        View gifts = want(1);
        for (String shown : new String[]{"喜欢", "10糖果", "很喜欢", "20糖果", "超喜欢", "30糖果", "可用糖果: 10"}) {
            assertTrue(shown, shows(gifts, shown));
        }
        // 换个心意 closes the tip and shows the gift popup again with the same balance, so a level can
        // be picked anew.
        click(tip(), "换个心意");
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(shows(again, "可用糖果: 10"));
        again.findViewById(R.id.ll_gift_1).performClick();
        click(again, "确定");
        click(tip(), "去赚糖果");
        assertTrue(top(main) instanceof MyCandyBackFragment);
        main.onBackPressed();
        waitIdle();

        // Choosing 继续申请 opens the application form with the chosen level passed as `giftType` 1;
        // backing out of it returns to the goods page.
        want(1);
        click(tip(), "继续申请");
        MyWantBackFragment form = top(main);
        assertEquals("1", form.getArguments().getString("giftType"));
        main.onBackPressed();
        waitIdle();
        assertTrue(top(main) instanceof GoodsDetailsBackFragment);

        // Level 2 costs 20, more than the 10 usable, so a shortage alert appears instead of the
        // tip; its positive button opens the candy page.
        want(2);
        AlertDialog shortOf = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shortOf.isShowing());
        assertEquals("当前可用糖果不足", shadowOf(shortOf).getTitle());
        shortOf.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertTrue(top(main) instanceof MyCandyBackFragment);
    }

    private View tip() {
        // The tip is the latest dialog and must be a showing `ListTipDialog`; its decor view holds
        // the buttons.
        ListTipDialog dialog = (ListTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }
}

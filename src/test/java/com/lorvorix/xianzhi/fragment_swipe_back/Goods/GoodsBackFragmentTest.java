/*
 * Checks the liked-goods list on the 我的 tab. One user publishes two goods and a second user likes
 * one. Only the liked one is listed, and tapping it opens GoodsDetailsBackFragment.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;

public class GoodsBackFragmentTest extends AppTestBase {

    @Test
    public void likedGoodsAreListedAndOpenTheirDetails() {
        Account a = account("13800000001");
        String lamp = publish(a, "旧台灯一个", "1");
        publish(a, "二手自行车", "1");
        // signInApp makes the second account the app's user, so the list shown is that account's
        // likes.
        signInApp("13800000002").call("POST", "/goods/praise", "goodsId", lamp);
        MainActivity main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_admire).performClick();
        waitIdle();
        View page = ((Fragment) top(main)).getView();
        assertTrue(top(main) instanceof GoodsBackFragment);
        assertTrue(shows(page, "旧台灯一个"));
        assertFalse(shows(page, "二手自行车"));
        tap(page, "旧台灯一个");
        assertTrue(top(main) instanceof GoodsDetailsBackFragment);
    }
}

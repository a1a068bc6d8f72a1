/*
 * Drives the goods search screens through their views under Robolectric and checks the results
 * list and the stored search history. A test opens search from the home bar, submits a keyword
 * from the history page, switches back with the keyword label and inspects the results. The
 * helpers share the `main` field, so each test must set it with startMain before calling any of
 * them. search and changeKeyword each end with waitIdle, so the next assertion sees the fragment
 * they pushed. The history is read straight from UserManage's saved search text.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.userinfo.UserManage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GoodsSearchTest extends AppTestBase {
    /**
     * Written once per test by startMain; every helper below reads views through it, so calling
     * them earlier fails.
     */
    MainActivity main;

    /** Types the keyword into the history page's box and presses Enter. */
    View search(String keyword) {
        EditText box = main.findViewById(R.id.et_keyword);
        box.setText(keyword);
        // A full Enter press, down then up, is what submits the keyword here; no button is tapped.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitIdle();
        // Returns the view of whatever fragment is on top after the search, which the tests treat
        // as the results page.
        return shown();
    }

    View shown() {
        // The cast assumes the top of the stack is a support Fragment.
        return ((Fragment) top(main)).getView();
    }

    void changeKeyword() {
        // Tapping the keyword label on the results page goes back to the history page, as the
        // first test checks.
        main.findViewById(R.id.tv_keyword).performClick();
        waitIdle();
    }

    static String history() {
        // The history is one string of keywords joined by underscores, newest first, e.g. "奶瓶_手机"
        // after searching 手机 and then 奶瓶.
        return UserManage.getUserManage(RuntimeEnvironment.getApplication()).getSearchText();
    }

    @Test
    public void aWordOfATitleFindsItAndTheHistoryKeepsTheKeywords() {
        Account a = account("13800000001");
        publish(a, "旧手机", "1");
        publish(a, "奶瓶", "3");
        main = startMain();
        main.findViewById(R.id.ll_search).performClick();
        waitIdle();
        // Only the goods whose title contains the keyword may match; the other published goods
        // must be absent.
        View results = search("手机");
        assertTrue(top(main) instanceof GoodsSearchBackFragment);
        assertTrue(shows(results, "旧手机"));
        assertFalse(shows(results, "奶瓶"));

        changeKeyword();
        assertTrue(top(main) instanceof GoodsSearchHistoryBackFragment);
        assertTrue(shows(shown(), "手机"));
        results = search("奶瓶");
        assertEquals("奶瓶", ((TextView) main.findViewById(R.id.tv_keyword)).getText().toString());
        assertTrue(shows(results, "奶瓶的描述"));
        assertFalse(shows(results, "旧手机"));
        // The second keyword goes in front of the first, giving "奶瓶_手机".
        assertEquals("奶瓶_手机", history());

        changeKeyword();
        // Tapping a history entry runs that search again and lands on the results page.
        click(shown(), "手机");
        assertTrue(top(main) instanceof GoodsSearchBackFragment);
        assertTrue(shows(shown(), "旧手机"));
        changeKeyword();
        search("手机");
        // Searching a keyword that is already in the history moves it to the front instead of
        // adding it twice, so the string flips to "手机_奶瓶".
        assertEquals("手机_奶瓶", history());

        changeKeyword();
        ((View) text(shown(), "奶瓶").getParent()).findViewById(R.id.iv_remove).performClick();
        waitIdle();
        // The remove icon in the entry's own row drops just that keyword and leaves "手机".
        assertEquals("手机", history());
        assertFalse(shows(shown(), "奶瓶"));
    }

    @Test
    public void theSwitchKeepsWaitingGoodsTheDescriptionMatchesAndAnEmptyKeywordIsRefused() {
        Account a = account("13800000001");
        publish(a, "旧手机", "1");
        // The second goods is given to another account, so the status switch below can tell it
        // apart from the one still waiting.
        give(a, publish(a, "好手机", "1"), "13800000009");
        main = startMain();
        main.findViewById(R.id.ll_search).performClick();
        waitIdle();
        View results = search("手机");
        assertTrue(shows(results, "旧手机") && shows(results, "好手机"));
        // The status switch leaves only goods that are still waiting and hides the one already
        // given.
        results.findViewById(R.id.switch_status).performClick();
        waitIdle();
        assertTrue(shows(results, "旧手机"));
        assertFalse(shows(results, "好手机"));

        changeKeyword();
        // The keyword is part of 好手机's description only, so 旧手机 must not match.
        results = search("好手机的描");
        assertFalse(shows(results, "旧手机"));
        results.findViewById(R.id.switch_status).performClick();
        waitIdle();
        assertTrue(shows(results, "好手机"));

        main.onBackPressed();
        waitIdle();
        main.findViewById(R.id.ll_search).performClick();
        waitIdle();
        // A blank keyword is refused with a toast. The no-data panel stays hidden, so blank input
        // never counts as a search with no results.
        results = search("  ");
        assertEquals("请输入搜索文字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.findViewById(R.id.ll_no_data).getVisibility());
    }
}

/*
 * Checks the feedback form under the Mine tab: blank or over-long text is refused, and valid text
 * is stored trimmed with the sender's uid, or an empty userId when signed out. open sets the
 * shared `main` field, so each test must call it before send.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment.home.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackBackFragmentTest extends AppTestBase {
    MainActivity main;

    private void send(String text) {
        type(main, R.id.et_content, text);
        topView(main, R.id.btn_confirm).performClick();
        waitIdle();
    }

    private void open() {
        main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_feedback).performClick();
        waitIdle();
    }

    @Test
    public void feedbackNeedsOneToAThousandCharactersAndIsStored() {
        Account b = signInApp("13800000002");
        open();
        send("   ");
        assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
        // 1001 copies of one character, one past the 1000 limit.
        send(new String(new char[1001]).replace('\0', '好'));
        assertEquals("内容已超出1000字", ShadowToast.getTextOfLatestToast());
        // Neither refused text reached the server.
        assertTrue(server.store().feedback.isEmpty());

        send(" 希望能按城市筛选 ");
        assertEquals("意见提交成功，我们将尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof MainFragment);
        Store.Feedback stored = server.store().feedback.get(0);
        // The stored content is trimmed, and a successful send returns to MainFragment.
        assertEquals("希望能按城市筛选", stored.content);
        assertEquals(b.uid, stored.userId);
    }

    @Test
    public void signedOutFeedbackIsStoredToo() {
        open();
        send("希望能按城市筛选");
        assertTrue(top(main) instanceof MainFragment);
        // Feedback sent while signed out is stored with an empty userId.
        assertEquals("", server.store().feedback.get(0).userId);
    }
}

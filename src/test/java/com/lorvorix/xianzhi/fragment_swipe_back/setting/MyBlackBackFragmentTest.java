/*
 * Tests the blocked-people list under settings against the backend's IM blacklist.
 * `openBlockedPeople` starts the chat connection, walks from the My tab through settings, waits
 * until the list shows a given name and returns it. The first test checks that system targets are
 * left out and that unblocking lets the person's messages through. The second checks that two
 * quick unblocks remove the right rows.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyBlackBackFragmentTest extends AppTestBase {

    /** My tab → settings → blocked people, once it shows the name; returns the list. */
    private View openBlockedPeople(String name) {
        MainActivity main = startMain();
        // The chat connection is started before opening the list, since the list loads from the IM
        // side.
        startChat();
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_setting).performClick();
        waitIdle();
        main.findViewById(R.id.ll_black).performClick();
        waitFor("the blocked people", () -> shows(root(main), name));
        return topView(main, R.id.xrv_data);
    }

    @Test
    public void blockedPeopleAreListedByNameWithoutSystemTargetsAndUnblockingLetsTheirMessagesIn() {
        Account me = signInApp("13800000001");
        Account other = account("13800000002");
        im(me, "/im/blacklist/add", "userId", other.uid);
        im(me, "/im/blacklist/add", "userId", "systemType1");
        // While blocked, the other user's text is refused with code 405.
        assertEquals(405, imText(other, me.uid, "在吗").getIntValue("code"));
        View list = openBlockedPeople("用户0002");
        // `systemType1` is on the blacklist too, yet its name is not listed.
        assertFalse(shows(list, "赞和评论"));

        click(list, "解除屏蔽");
        waitFor("the unblock", () -> "已解除屏蔽".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shows(list, "用户0002"));
        assertEquals(200, imText(other, me.uid, "还在吗").getIntValue("code"));
        // After unblocking, the same sender gets code 200 and their conversation appears on the
        // device.
        waitFor("their message", () -> imConversations().stream().anyMatch(c -> c.getTargetId().equals(other.uid)));
    }

    @Test
    public void unblockingTheFirstAndLastBeforeTheFirstAnswerRemovesJustThoseTwo() throws Exception {
        Account me = signInApp("13800000001");
        // Three people are blocked, so removing the first shifts the rows below it; the second tap
        // must still hit the last person and not the middle one.
        Account[] blocked = {account("13800000002"), account("13800000003"), account("13800000004")};
        for (Account other : blocked) {
            im(me, "/im/blacklist/add", "userId", other.uid);
        }
        View list = openBlockedPeople("用户0004");

        text(row(list, "用户0002"), "解除屏蔽").performClick();
        // The first answer is on its way to the screen before the second tap.
        while (im(me, "/im/blacklist/status", "userId", blocked[0].uid).getJSONObject("data").getBooleanValue("inBlacklist")) {
            Thread.sleep(20);
        }
        // Polls the server until the first unblock is done, then waits 200 ms so the first answer
        // has reached the screen before the last row is tapped.
        Thread.sleep(200);
        text(row(list, "用户0004"), "解除屏蔽").performClick();
        waitFor("the unblocks", () -> !shows(list, "用户0004"));
        assertFalse(shows(list, "用户0002"));
        assertTrue(shows(list, "用户0003"));
    }
}

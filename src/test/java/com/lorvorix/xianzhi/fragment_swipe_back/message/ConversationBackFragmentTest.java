package com.lorvorix.xianzhi.fragment_swipe_back.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment.home.MainFragment;
import com.lorvorix.xianzhi.update_view.eventbus.ConversationEvenBus;

import org.greenrobot.eventbus.EventBus;
import java.time.Duration;

import org.junit.Test;

public class ConversationBackFragmentTest extends AppTestBase {

    @Test
    public void aChatClosedAtOnceLeavesTheAppRunning() {
        signInApp("13800000001");
        Account other = account("13800000002");
        MainActivity main = startMain();
        EventBus.getDefault().post(new ConversationEvenBus(chatUri(other), other.uid));
        assertTrue(top(main) instanceof ConversationBackFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // past the 200 ms delay
        waitIdle();
        assertTrue(top(main) instanceof MainFragment);
    }

    private static String chatUri(Account with) {
        return "rong://com.lorvorix.xianzhi/conversation/private?targetId=" + with.uid;
    }
}

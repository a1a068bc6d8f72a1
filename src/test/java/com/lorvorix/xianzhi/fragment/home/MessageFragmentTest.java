/*
 * Checks that MainActivity, signed in, survives being destroyed right after the messages tab is
 * tapped. The main looper is advanced past the delayed work that the tap queued.
 */
package com.lorvorix.xianzhi.fragment.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageFragmentTest extends AppTestBase {

    @Test
    public void theAppClosedRightAfterOpeningMessagesStaysClosedWithoutACrash() {
        signInApp("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitIdle();
        main.get().findViewById(R.id.av_message).performClick();
        // Destroying before any idle leaves the tap's delayed work pending, so it runs only after
        // the activity is gone.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // past the 200 ms delay
        waitIdle();
        assertTrue(main.get().isDestroyed());
    }
}

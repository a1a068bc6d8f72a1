package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import java.io.File;

import org.junit.Test;

public class SeeThanksBackFragmentTest extends AppTestBase {

    @Test
    public void theRecipientsThanksShowAndShareAsAPictureThroughTheShareSheet() {
        Deal d = new Deal().give().ship().thank();
        MainActivity main = d.openMyGive();
        tap(root(main), "查看感谢");
        View page = ((SeeThanksBackFragment) top(main)).getView();
        assertTrue(shows(page, name(d.a)));
        assertTrue(shows(page, name(d.b) + "收到你送出的旧台灯一个并表示感谢：谢谢你的台灯，很好用"));

        page.findViewById(R.id.iv_wechat_moment).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share goes through Intent.ACTION_CHOOSER, which wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.length() > 0);
    }

    @Test
    public void thanksFromAUserWithoutANameStillShow() {
        Deal d = new Deal().give().ship().thank();
        MainActivity main = d.openMyGive();
        // The name is cleared after the list has loaded but before 查看感谢 is tapped, so only the
        // thanks page sees it missing. The line then appears without a leading name.
        server.store().users.get(d.b.uid).name = null;
        tap(root(main), "查看感谢");
        View page = ((SeeThanksBackFragment) top(main)).getView();
        assertTrue(shows(page, "收到你送出的旧台灯一个并表示感谢：谢谢你的台灯，很好用"));
    }
}

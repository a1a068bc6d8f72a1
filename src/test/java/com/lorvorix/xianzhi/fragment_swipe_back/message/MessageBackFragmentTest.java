/*
 * Checks that a system message about a special, stored on the test server, appears in the message
 * list for its type and opens that special's details page when tapped.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.message;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ActivityDetailsBackFragment;
import com.lorvorix.xianzhi.update_view.eventbus.MessageTypeEvenBus;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class MessageBackFragmentTest extends AppTestBase {

    @Test
    public void aSystemMessageAboutASpecialOpensThatSpecial() {
        Account user = signInApp("13800000001");
        // The message is stored with type 4, which the event below opens.
        systemMessage(user.uid, 4, "新专题上线", "数码好物专题上线了", "B02-01", "去看看", "1");
        MainActivity main = startMain();
        EventBus.getDefault().post(new MessageTypeEvenBus(4));
        waitIdle();
        View root = root(main);
        assertTrue(shows(root, "数码好物专题上线了"));

        tap(root, "去看看");
        ActivityDetailsBackFragment special = top(main);
        // Tapping the message's action text opens the special's detail fragment and shows that
        // special's text.
        assertTrue(shows(special.getView(), "闲置的手机、耳机和相机，等一个新主人"));
    }
}

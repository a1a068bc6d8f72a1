/*
 * Tests that a request the server rejects, or cannot answer, leaves the screen as it was. A stored
 * token the server does not know leaves the My tab without the user's name, and with the server
 * stopped, starting the app shows the 网络连接失败 toast.
 */
package com.lorvorix.xianzhi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.userinfo.UserManage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyJsonHttpRequestCallbackTest extends AppTestBase {

    @Test
    public void aSessionTheServerDoesNotKnowOrAnUnreachableServerLeaveTheScreenAsItWas() {
        signInApp("13800000001");
        UserManage userManage = UserManage.getUserManage(RuntimeEnvironment.getApplication());
        // Replacing the saved token makes every request carry a session the server does not
        // recognise.
        userManage.userInfo.setToken("stale");
        userManage.saveUserInfo();
        MainActivity main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        // The profile request fails, so the My tab never fills in the user's name.
        assertFalse(shows(root(main), "用户0001"));

        server.stop();
        startMain();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}

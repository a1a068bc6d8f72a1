/*
 * Checks the followed-users list. B follows A and C, and only C follows back, so A's row reads 已关注
 * and C's reads 互相关注. Tapping A's face opens A's user page, which shows the same follow state.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;

public class MyLikeBackFragmentTest extends AppTestBase {

    @Test
    public void followedAndMutualUsersAreListedAndAFaceOpensTheirPage() {
        Account a = account("13800000001"), c = account("13800000003");
        a.call("POST", "/user/update", "name", "老张");
        c.call("POST", "/user/update", "name", "小陈");
        Account b = signInApp("13800000002");
        b.call("POST", "/follow", "friendUserId", a.uid);
        b.call("POST", "/follow", "friendUserId", c.uid);
        // This follow back is what makes C mutual.
        c.call("POST", "/follow", "friendUserId", b.uid);
        MainActivity main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_my_like).performClick();
        waitIdle();
        View page = ((Fragment) top(main)).getView();
        assertTrue(shows(row(page, "老张"), "已关注"));
        assertTrue(shows(row(page, "小陈"), "互相关注"));

        // The face image, not the row text, is what opens the user page.
        row(page, "老张").findViewById(R.id.sdv_user_pic).performClick();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
        assertTrue(shows(((Fragment) top(main)).getView(), "老张"));
        assertTrue(shows(((Fragment) top(main)).getView(), "已关注"));
    }
}

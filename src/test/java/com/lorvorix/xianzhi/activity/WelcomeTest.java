/*
 * Checks the launch flow. The package's launch intent resolves to Welcome, whose four-page guide
 * shows skip until the last page and then shows enter instead. Enter starts MainActivity and
 * finishes Welcome. A second Welcome built from the same intent goes straight to MainActivity and
 * finishes, so the guide is not shown again.
 */
package com.lorvorix.xianzhi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends AppTestBase {

    @Test
    public void guideShowsOncePerVersionAndEnterOpensTheMainScreen() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(Welcome.class.getName(), launch.getComponent().getClassName());

        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        View skip = welcome.findViewById(R.id.bt_skip);
        View enter = welcome.findViewById(R.id.btn_enter);
        ViewPager pages = (ViewPager) ((ConvenientBanner) welcome.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, enter.getVisibility());

        // Index 3 is the last of the four pages, where enter replaces skip.
        pages.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());

        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Nothing is reset between the two builds. Whatever the first run recorded when enter was
        // tapped is what makes the second run skip the guide.
        Welcome second = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}

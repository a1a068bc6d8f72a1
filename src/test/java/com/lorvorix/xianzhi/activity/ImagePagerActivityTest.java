/*
 * Checks that tapping the second picture of a published goods item in its detail banner opens
 * ImagePagerActivity at that picture. It also checks that a swipe moves the page indicator forward
 * and that tapping a page closes the viewer. The start intent captured from the main screen is
 * passed straight into a freshly built viewer.
 */
package com.lorvorix.xianzhi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImagePagerActivityTest extends AppTestBase {

    @Test
    public void aTappedGoodsPictureOpensTheViewerThereAndSwipes() {
        String pic = server.url() + "/objects/ref/category-";
        account("13800000001").call("POST", "/goods/publish", "title", "三张图", "description", "三张图的描述",
                "pics", pic + "1.png," + pic + "2.png," + pic + "3.png", "categoryId", "1", "province", "北京", "city", "北京");
        MainActivity main = startMain();
        main.findViewById(R.id.ll_item).performClick();
        waitIdle();
        // The banner's first child is used as its ViewPager. Moving it to index 1 makes the tapped
        // picture the second of the three published ones.
        ViewPager pictures = (ViewPager) ((ConvenientBanner<?>) ((Fragment) top(main)).getView().findViewById(R.id.convenientBanner)).getChildAt(0);
        pictures.setCurrentItem(1);
        waitIdle();
        currentPage(pictures).findViewById(R.id.sdv_pic).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), started.getComponent().getClassName());

        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, started).setup().get();
        TextView indicator = viewer.findViewById(R.id.tv_indicator);
        // Index 1 of 3 is shown one-based as 2/3. The leftward drag from x 300 to x 40 at the same
        // height pages forward to 3/3.
        assertEquals("2/3", indicator.getText().toString());
        drag(root(viewer), 300, 200, 40, 200);
        assertEquals("3/3", indicator.getText().toString());
        currentPage((ViewPager) viewer.findViewById(R.id.viewPager)).performClick();
        assertTrue(viewer.isFinishing());
    }
}

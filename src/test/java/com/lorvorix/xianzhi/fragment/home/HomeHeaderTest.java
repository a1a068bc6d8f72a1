/*
 * Drives the home screen's header in Robolectric against the test server. Goods are published
 * before MainActivity starts, so the header shows them on its first load. Taps on banner pages and
 * prefecture pictures are then followed to the screen each one pushes, which is checked with top()
 * and shows(). A separate test destroys the activity and checks that HomeFragment's static view
 * fields are cleared.
 */
package com.lorvorix.xianzhi.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ActivityDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsPrefectureBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.webView.WebViewBackFragment;
import com.lorvorix.xianzhi.userinfo.AdvertManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeHeaderTest extends AppTestBase {

    @Test
    public void aWebBannerOpensItsPageAndAnyOtherItsSpecial() {
        AdvertManage.bannersBeanList1.clear(); // the app's static cache holds an earlier test's server
        // The third argument decides which special or prefecture a goods belongs to. The
        // assertions below expect only the first goods on the second banner's special page.
        publish(account("13800000001"), "旧手机", "1");
        publish(account("13800000002"), "旧外套", "4");
        MainActivity main = startMain();
        ViewPager banner = (ViewPager) ((ConvenientBanner<?>) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        // Two banner pages are expected: the first opens a web guide and the second opens a
        // special.
        assertEquals(2, banner.getAdapter().getCount());

        tapPage(banner, 0);
        Fragment web = top(main);
        assertTrue(web instanceof WebViewBackFragment);
        WebView page = web.getView().findViewById(R.id.web_view);
        // The loaded URL is built from the test server's base URL, so the banner entries come from
        // that server.
        assertEquals(server.url() + "/web/guide.html", shadowOf(page).getLastLoadedUrl());
        // Back pops the web screen, so the second tap starts from the home feed again.
        main.onBackPressed();
        waitIdle();

        tapPage(banner, 1);
        Fragment special = top(main);
        assertTrue(special instanceof ActivityDetailsBackFragment);
        assertTrue(shows(special.getView(), "闲置的手机、耳机和相机，等一个新主人"));
        assertTrue(shows(special.getView(), "旧手机"));
        assertFalse(shows(special.getView(), "旧外套"));
    }

    @Test
    public void closingTheAppLetsGoOfTheHomeViews() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitIdle();
        main.pause().stop().destroy();
        waitIdle();
        // All three statics must be null after destroy; otherwise they would still point at views
        // of the dead activity.
        assertNull(HomeFragment.stickyNavLayout);
        assertNull(HomeFragment.mSwipeLayout);
        assertNull(HomeFragment.rl_goods_type);
    }

    /**
     * Selects the page, then idles so the pager lays it out. Only after that does currentPage()
     * return the shown page's view, whose picture is clicked.
     */
    private void tapPage(ViewPager banner, int position) {
        banner.setCurrentItem(position);
        waitIdle();
        currentPage(banner).findViewById(R.id.sdv_pic).performClick();
        waitIdle();
    }

    @Test
    public void prefecturePicturesOpenTheirGoodsAndTheSwitchKeepsThoseWaiting() {
        Account a = account("13800000001");
        publish(a, "奶瓶", "3");
        publish(a, "童书", "2");
        // The third goods is given away to another account. The switch on the prefecture screen is
        // expected to hide it while keeping the first goods.
        give(a, publish(a, "婴儿车", "3"), "13800000009");
        MainActivity main = startMain();

        main.findViewById(R.id.sdv_pic_1).performClick();
        waitIdle();
        Fragment baby = top(main);
        assertTrue(baby instanceof GoodsPrefectureBackFragment);
        View root = baby.getView();
        assertTrue(shows(root, "母婴专区") && shows(root, "婴儿车") && shows(root, "奶瓶"));
        assertFalse(shows(root, "童书"));
        // switch_status narrows the list: the given-away 婴儿车 disappears and 奶瓶 stays.
        root.findViewById(R.id.switch_status).performClick();
        waitIdle();
        assertTrue(shows(root, "奶瓶"));
        assertFalse(shows(root, "婴儿车"));
        // Back returns to the home header so the second prefecture picture can be tapped.
        main.onBackPressed();
        waitIdle();

        main.findViewById(R.id.sdv_pic_2).performClick();
        waitIdle();
        root = ((Fragment) top(main)).getView();
        assertTrue(shows(root, "图书专区") && shows(root, "童书"));
        assertFalse(shows(root, "奶瓶"));
    }
}

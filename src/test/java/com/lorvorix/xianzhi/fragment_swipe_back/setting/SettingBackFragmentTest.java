/*
 * Tests the settings screen: signing out and back in, the rows that open other screens, and the
 * check for a new version. `openSettings` reaches settings from the My tab and checks it is on
 * top. `assertPage` checks that a web page was loaded from the backend and that the backend serves
 * it with the expected title. The version test sets the version the backend reports through the
 * `backend.version` system property and turns the reply's `alert` flag on and off in the store.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.webView.WebViewBackFragment;
import com.lorvorix.xianzhi.service.ChatService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingBackFragmentTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signingOutShowsTheSignedOutMyTabAndSigningInAgainRestoresTheUser() throws Exception {
        Account me = signInApp("13800000001");
        String name = name(me);
        MainActivity main = startMain();
        View root = root(main);
        openSettings(main);

        click(root, "退出登录");
        // Signing out asks for confirmation in a dialog, and confirming shows the login screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(top(main) instanceof LoginBackFragment);
        main.findViewById(R.id.tv_user_agreement).performClick();
        waitIdle();
        assertPage(main, "/html/UserAgreement/user_agreement.html", "用户协议");
        main.onBackPressed();
        waitIdle();
        // Signing out stops the chat service and clears the stored user.
        assertEquals(ChatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SharedPreferences stored = app.getSharedPreferences("user_info", 0);
        assertEquals("", stored.getString("id", ""));
        // The default passed here is `true`, so reading `false` proves `isLogin` was written.
        assertFalse(stored.getBoolean("isLogin", true));
        // Each back press steps out one screen; the My tab then shows the signed-out 登录 / 注册 and
        // no longer the user's name.
        main.onBackPressed();
        waitIdle();
        assertTrue(shows(root, "点此登录"));
        main.onBackPressed();
        waitIdle();
        assertTrue(shows(root, "登录 / 注册"));
        assertFalse(shows(root, name));

        // Clears earlier service starts so the check at the end sees only the start caused by
        // signing in again.
        shadowOf(app).clearStartedServices();
        click(root, "登录 / 注册");
        ((EditText) main.findViewById(R.id.et_phone)).setText("13800000001");
        main.findViewById(R.id.btn_next_step).performClick();
        waitIdle();
        ((EditText) main.findViewById(R.id.et_code)).setText(server.store().smsCodes.get("13800000001"));
        main.findViewById(R.id.btn_confirm).performClick();
        waitIdle();
        assertTrue(shows(root, name));
        assertFalse(shows(root, "登录 / 注册"));
        assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rowsOpenBlockedPeopleAboutWithItsPagesAndTheStore() throws Exception {
        signInApp("13800000002");
        MainActivity main = startMain();
        View root = root(main);
        openSettings(main);

        main.findViewById(R.id.ll_black).performClick();
        waitIdle();
        assertTrue(top(main) instanceof MyBlackBackFragment);
        main.onBackPressed();
        waitIdle();

        main.findViewById(R.id.ll_about_us).performClick();
        waitIdle();
        // The about screen shows the app name with version 1.1.1, the same version the other tests
        // compare against.
        assertTrue(shows(root, "闲之 1.1.1"));
        main.findViewById(R.id.ll_user_agreement).performClick();
        waitIdle();
        assertPage(main, "/html/UserAgreement/user_agreement.html", "用户协议");
        main.onBackPressed();
        waitIdle();
        main.findViewById(R.id.ll_user_convention).performClick();
        waitIdle();
        assertPage(main, "/html/UserAgreement/user_convention.html", "用户公约");
        main.onBackPressed();
        // Two back presses leave the convention page and then the about screen, returning to
        // settings for the comment row.
        main.onBackPressed();
        waitIdle();

        main.findViewById(R.id.ll_comment).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorvorix.xianzhi", store.getDataString());
    }

    @Test
    public void checkingForANewVersionComparesTheDotlessNumbers() {
        MainActivity main = startMain();
        // With no newer version reported, starting the app shows neither a dialog nor a toast.
        assertNull(versionDialog());
        assertNull(ShadowToast.getLatestToast());
        openSettings(main);

        // Written without dots, 111 equals and 110 is below the current 1.1.1, so each check says
        // the app is up to date.
        for (String older : new String[] {"111", "110"}) {
            System.setProperty("backend.version", older);
            main.findViewById(R.id.ll_versions).performClick();
            waitIdle();
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
            // Resetting the toast record keeps a toast from one check from satisfying the next.
            ShadowToast.reset();
        }
        // A version written with dots gets neither the up-to-date toast nor a dialog, even though
        // 1.1.2 is above 1.1.1.
        System.setProperty("backend.version", "1.1.2");
        main.findViewById(R.id.ll_versions).performClick();
        waitIdle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(versionDialog());

        // With `alert` 0 a newer version 112 still opens no dialog; setting `alert` to 1 makes the
        // same check show it.
        server.store().ref.getJSONObject("version").put("alert", 0);
        System.setProperty("backend.version", "112");
        main.findViewById(R.id.ll_versions).performClick();
        waitIdle();
        assertNull(versionDialog());
        server.store().ref.getJSONObject("version").put("alert", 1);
        main.findViewById(R.id.ll_versions).performClick();
        waitIdle();
        assertTrue(versionDialog().isShowing());
    }

    private void openSettings(MainActivity main) {
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_setting).performClick();
        waitIdle();
        assertTrue(top(main) instanceof SettingBackFragment);
    }

    /** The page is loaded from the backend, which serves it with its title. */
    private void assertPage(MainActivity main, String path, String title) throws Exception {
        WebViewBackFragment page = top(main);
        WebView web = (WebView) page.getView().findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must be the backend's own address joined with the page path.
        assertEquals(server.url() + path, url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
        }
    }
}

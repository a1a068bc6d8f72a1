/*
 * Robolectric tests for the update prompt shown when the main activity starts with the
 * backend.version system property at 112. Both tests expect CheckVersionDialog to be showing right
 * after startMain. The first checks the dialog's title, notes and buttons, then taps the neglect
 * row and expects the dialog closed and "112" saved in the version_info preferences. The second
 * first sets force to 1 in the version object of the test server's store, then expects no cancel
 * button and a dialog that stays up through two back presses.
 */
package com.lorvorix.xianzhi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.dialog.CheckVersionDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VersionTest extends AppTestBase {

    @Test
    public void aNewerVersionOpensTheDialogAtStartAndNeglectIsRemembered() {
        // This is set before startMain because the dialog must already be showing when
        // versionDialog is called.
        System.setProperty("backend.version", "112");
        MainActivity main = startMain();
        CheckVersionDialog dialog = versionDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(shows(root, "发现新版本"));
        assertTrue(shows(root, "修复已知问题，提升稳定性"));
        assertTrue(shows(root, "以后再说"));
        assertTrue(shows(root, "立即更新"));

        assertTrue(shows(root, "忽略此版本"));
        dialog.findViewById(R.id.rl_neglect).performClick();
        assertFalse(dialog.isShowing());
        // Mode 0 is MODE_PRIVATE, and the "" default makes a missing entry fail the comparison
        // rather than throw.
        assertEquals("112", main.getSharedPreferences("version_info", 0).getString("version_info", ""));
    }

    @Test
    public void aForcedUpdateHasNoCancelAndBackDoesNotCloseIt() {
        System.setProperty("backend.version", "112");
        server.store().ref.getJSONObject("version").put("force", 1);
        startMain();
        CheckVersionDialog dialog = versionDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        // The first press only shows the press-again-to-exit toast. The second press starts a
        // CATEGORY_HOME intent instead of dismissing the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("再按一次  退出程序", ShadowToast.getTextOfLatestToast());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}

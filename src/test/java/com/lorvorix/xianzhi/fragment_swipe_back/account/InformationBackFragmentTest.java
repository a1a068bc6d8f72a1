/*
 * Edits the signed-in user's profile through the app and checks each change on the test server's
 * user record and on the user centre page. `me` is the live stored user, so its fields reflect
 * each request once waitIdle or waitFor returns. Name, sex, signature and avatar are changed in
 * turn, and the avatar comes back from a picker result. The steps run in order on one activity and
 * each starts from the information page the earlier ones left on top.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.my.UserCenterBackFragment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InformationBackFragmentTest extends AppTestBase {

    @Test
    public void profileChangesReachTheServerAndShowOnTheUserPage() throws Exception {
        Store.User me = server.store().users.get(signInApp("13800000001").uid);
        MainActivity main = startMain();
        View root = root(main);
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        main.findViewById(R.id.ll_user_info).performClick();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
        topView(main, R.id.iv_right2).performClick();
        waitIdle();
        assertTrue(top(main) instanceof InformationBackFragment);
        // The information page shows the signed-in phone number.
        assertTrue(shows(root, "13800000001"));

        topView(main, R.id.ll_name).performClick();
        waitIdle();
        type(main, R.id.et_text, "a");
        click(root, "保存");
        // A one-character nickname is refused with the 2 to 10 character rule toast.
        assertEquals("昵称,2~10位汉字、字母或数字组成", ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_text, "小明");
        click(root, "保存");
        assertEquals("小明", me.name);
        assertTrue(shows(root, "小明"));

        topView(main, R.id.ll_sex).performClick();
        // The second item of the sex dialog is stored as "0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitIdle();
        assertEquals("0", me.sex);
        topView(main, R.id.ll_sign).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("爱分享");
        // The signature dialog's edit view is filled and saved with its positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertEquals("爱分享", me.sign);

        String face = me.faceUrl;
        File pic = File.createTempFile("avatar", ".jpg");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        topView(main, R.id.rl_avatar).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker result carries the image file path in the "path" extra.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", pic.getPath()));
        // The upload is done once faceUrl differs from the value saved before the pick.
        waitFor("the avatar upload", () -> !me.faceUrl.equals(face));
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(me.faceUrl).build()).execute()) {
            // The stored avatar URL must serve exactly the three bytes written to the file.
            assertArrayEquals(new byte[]{1, 2, 3}, stored.body().bytes());
        }

        main.onBackPressed();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
        // Going back to the user centre shows the new name and signature without reopening it.
        assertTrue(shows(root, "小明"));
        assertTrue(shows(root, "爱分享"));
    }
}

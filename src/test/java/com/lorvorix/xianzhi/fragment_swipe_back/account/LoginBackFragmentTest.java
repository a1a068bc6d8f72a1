/*
 * Covers signing in from the Mine tab by phone code, by QQ and by WeChat, checking what the app
 * shows and what the test server stores. Each test starts signed out, opens the login page through
 * "登录 / 注册", and reads SMS codes from the server's store instead of typing real ones. The QQ and
 * WeChat paths both pass through the binding page, where the phone typed decides whether a new
 * account is made or an existing one is joined. signInByPhone needs the login page on top when
 * called.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment.home.MainFragment;
import com.lorvorix.xianzhi.service.ChatService;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginBackFragmentTest extends AppTestBase {

    @Test
    public void phoneSignInShowsTheUserOnTheMyTabAndASecondSignInSwitchesUser() {
        MainActivity main = startMain();
        View root = root(main);
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        click(root, "登录 / 注册");
        signInByPhone(main, "13800000001");
        assertTrue(top(main) instanceof MainFragment);
        assertTrue(UserManage.getUserManage(main).userInfo.getLogin());
        // A successful sign-in starts ChatService.
        assertEquals(ChatService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // For 13800000001 the default name shown is 用户0001.
        assertTrue(shows(root, "用户0001"));

        main.findViewById(R.id.ll_setting).performClick();
        waitIdle();
        click(root, "退出登录");
        // Signing out needs the confirm dialog's positive button before the login flag clears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertFalse(UserManage.getUserManage(main).userInfo.getLogin());
        signInByPhone(main, "13800000002");
        main.onBackPressed();
        waitIdle();
        assertTrue(top(main) instanceof MainFragment);
        // The signed-in uid now belongs to the second phone's user, so switching users really
        // changed accounts.
        assertEquals(server.store().users.get(UserManage.getUserManage(main).userInfo.getUid()).phone, "13800000002");
        assertTrue(shows(root, "用户0002"));
    }

    @Test
    public void aWrongNumberAndAnEmptyOrWrongCodeAreRefused() {
        MainActivity main = startMain();
        View root = root(main);
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        click(root, "登录 / 注册");
        // Both are refused: the first has only 10 digits, and the second has 11 but starts with 2.
        for (String wrong : new String[]{"1380000000", "23800000001"}) {
            type(main, R.id.et_phone, wrong);
            click(root, "下一步");
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            assertTrue(top(main) instanceof LoginBackFragment);
        }
        type(main, R.id.et_phone, "13800000001");
        click(root, "下一步");
        // Confirming with no code gives the enter-code toast, while a 7-digit wrong code gives the
        // wrong-code toast.
        click(root, "确定");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_code, "0000000");
        click(root, "确定");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof VerifyPhoneBackFragment);
        // After the refusals the app is still on the verify page and signed out.
        assertFalse(UserManage.getUserManage(main).userInfo.getLogin());
    }

    @Test
    public void qqSignInOfANewAccountGoesThroughBinding() {
        MainActivity main = startMain();
        View root = root(main);
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        click(root, "登录 / 注册");
        // A QQ sign-in with no linked account leads to the binding page rather than straight into
        // the app.
        topView(main, R.id.ll_qq).performClick();
        waitIdle();
        assertTrue(top(main) instanceof BindingBackFragment);
        type(main, R.id.et_phone, "13800000003");
        click(root, "下一步");
        assertTrue(top(main) instanceof VerifyPhoneBackFragment);
        type(main, R.id.et_code, server.store().smsCodes.get("13800000003"));
        click(root, "确定");
        assertTrue(top(main) instanceof MainFragment);
        assertTrue(shows(root, "QQ用户"));
        Store.User me = server.store().users.get(UserManage.getUserManage(main).userInfo.getUid());
        assertEquals("13800000003", me.phone);
        assertEquals("qq-openid-1", me.qqOpenid);
        // The new account keeps the bound phone, the QQ openid and sex "1".
        assertEquals("1", me.sex);
    }

    @Test
    public void weChatSignInBindsToTheAccountThatHasThePhone() {
        // The phone 13800000006 already has a different WeChat id, so binding to it must be
        // refused.
        server.store().users.get(account("13800000006").uid).wxId = "wx-other";
        String owner = account("13800000007").uid;
        MainActivity main = startMain();
        View root = root(main);
        main.findViewById(R.id.av_mine).performClick();
        waitIdle();
        click(root, "登录 / 注册");
        topView(main, R.id.ll_chat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The WeChat start intent carries "from" = 1.
        assertEquals(1, intent.getIntExtra("from", 0));
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "login";
        resp.code = "wx-code-1";
        // A successful auth response with transaction "login" closes the WeChat entry activity and
        // opens the binding page.
        wx.onResp(resp);
        waitIdle();
        assertTrue(wx.isFinishing());
        assertTrue(top(main) instanceof BindingBackFragment);

        type(main, R.id.et_phone, "13800000006");
        click(root, "下一步");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已绑定微信", shadowOf(dialog).getTitle());
        // The negative button dismisses the already-bound dialog so another number can be tried.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        type(main, R.id.et_phone, "13800000007");
        click(root, "下一步");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已注册", shadowOf(dialog).getTitle());
        // For a registered phone without WeChat, the positive button goes on to code verification
        // and joins that account instead of creating one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitIdle();
        type(main, R.id.et_code, server.store().smsCodes.get("13800000007"));
        click(root, "确定");
        assertTrue(top(main) instanceof MainFragment);
        assertEquals(owner, UserManage.getUserManage(main).userInfo.getUid());
        // The existing owner signs in, and its wxId is set to the code the response carried.
        assertEquals("wx-code-1", server.store().users.get(owner).wxId);
        assertTrue(shows(root, "用户0007"));
    }

    /**
     * Reads the code the test server stored for the phone, so no real SMS is needed.
     */
    private void signInByPhone(MainActivity main, String phone) {
        type(main, R.id.et_phone, phone);
        click(root(main), "下一步");
        type(main, R.id.et_code, server.store().smsCodes.get(phone));
        click(root(main), "确定");
    }
}


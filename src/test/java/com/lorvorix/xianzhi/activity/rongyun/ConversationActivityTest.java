/*
 * Runs chat scenarios between a goods owner and an applicant against the test server.
 * chatWithApplicant builds the shared starting point for both tests: it publishes a lamp, files an
 * application, and walks the owner from the application notice through the manage screen into a
 * private ConversationActivity. The fields keep the accounts, the goods id and the activity and
 * service controllers so later steps can tear down and restart, plus a count of connect events
 * received through EventBus. One test checks that messages reach the other side tagged with the
 * goods; the other covers the goods card, reporting and blocking.
 */
package com.lorvorix.xianzhi.activity.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.CenterActivity;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ApplyManageGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ComplainBackFragment;
import com.lorvorix.xianzhi.service.ChatService;
import com.lorvorix.xianzhi.update_view.eventbus.ShareEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

public class ConversationActivityTest extends AppTestBase {
    private Account owner, applicant;
    private String goodsId;
    /**
     * Replaced on each startApp call. The first test destroys the old controllers before calling
     * startApp again.
     */
    private ActivityController<MainActivity> main;
    private ServiceController<ChatService> chat;
    /**
     * Counts ShareEvents of type 23 received while this test object is registered. The restart
     * step waits for it to reach 1.
     */
    private int connects;

    @Test
    public void ownerAndApplicantChatAboutTheGoodsInTurn() {
        ConversationActivity conversation = chatWithApplicant();
        // A fresh chat about goods not yet given shows this label on the share button.
        assertEquals("待赠送", ((TextView) conversation.findViewById(R.id.btn_share)).getText().toString());
        // The service starts again while the chat is open (an alarm, a sign-in): its send listener takes over.
        EventBus.getDefault().register(this);
        // startCommand reruns the start handling of the already created service. Registering just
        // before it means the resulting event cannot be missed.
        chat.startCommand(0, 2);
        waitFor("the chat service to connect again", () -> connects == 1);
        send(conversation, "你好，还在吗");

        // The owner's whole session goes down (screen, service, main activity) before the
        // applicant signs in, so the second startApp builds everything afresh.
        conversation.finish();
        chat.destroy();
        main.destroy();
        signInApp("13800000002");
        ConversationActivity.rySendInfo = new RYSendInfo(); // B's own phone has no card set
        startApp();
        View root = root(main.get());
        waitFor("the owner's name", () -> shows(root, "用户0001"));
        // The owner's name sits deep inside a list row. Climbing parents until the ListView's
        // direct child yields the whole row, where the last message, goods icon and unread count
        // can be checked.
        View row = text(root, "用户0001");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertTrue(shows(row, "你好，还在吗"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.goods_icon).getVisibility());
        // One unread message: the single text the owner sent.
        assertEquals("1", ((TextView) row.findViewById(R.id.mine_rc_unread_message)).getText().toString());
        tap(root, "用户0001");
        ConversationActivity answer = startedActivity(ConversationActivity.class);
        waitFor("the goods card of the message", () -> shows(root(answer), "旧台灯"));
        assertTrue(shows(root(answer), "你好，还在吗"));
        send(answer, "在的");

        // Syncing since 0 returns all of the owner's messages. The last must be the applicant's
        // reply, and its extra JSON must carry the goods id.
        JSONArray ownersMessages = im(owner, "/im/sync", "since", "0").getJSONArray("data");
        JSONObject last = ownersMessages.getJSONObject(ownersMessages.size() - 1).getJSONObject("content");
        assertEquals("在的", last.getString("content"));
        assertEquals(goodsId, JSON.parseObject(last.getString("extra")).getString("shareId"));
    }

    @Subscribe
    public void onChatEvent(ShareEvent event) {
        connects += event.event_type == 23 ? 1 : 0;
    }

    @Test
    public void theMenuReportsBlocksAndUnblocksAndTheCardOpensTheGoods() {
        ConversationActivity conversation = chatWithApplicant();
        // The goods card opens CenterActivity with the goods details on top, showing the lamp's
        // description.
        conversation.findViewById(R.id.rl_goodsinfo_container).performClick();
        CenterActivity goods = startedActivity(CenterActivity.class);
        assertTrue(top(goods) instanceof GoodsDetailsBackFragment);
        assertTrue(shows(root(goods), "旧台灯的描述"));

        // Reporting passes type 2 and the applicant's uid as fromId to the complaint screen.
        click(menu(conversation), "投诉");
        CenterActivity report = startedActivity(CenterActivity.class);
        assertTrue(top(report) instanceof ComplainBackFragment);
        assertEquals(2, report.getIntent().getIntExtra("type", 0));
        assertEquals(applicant.uid, report.getIntent().getStringExtra("fromId"));

        // The unblock entry only appears after a block, so the fresh menu must not offer it.
        assertFalse(shows(menu(conversation), "解除屏蔽"));
        click(menu(conversation), "屏蔽此人");
        // Blocking asks for confirmation first. After the positive button, the server is polled
        // until it lists the applicant as blocked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the block", () -> blocked());
        // While blocked, the server answers the applicant's text with code 405 and keeps it out of
        // the owner's sync.
        assertEquals(405, imText(applicant, owner.uid, "在吗").getIntValue("code"));
        assertFalse(im(owner, "/im/sync", "since", "0").toJSONString().contains("在吗"));

        // Cancel only closes the menu. Reopened, the menu offers unblock instead of block, and the
        // blocked state is unchanged.
        click(menu(conversation), "取消");
        assertFalse(shows(menu(conversation), "屏蔽此人"));
        assertTrue(blocked());
        click(menu(conversation), "解除屏蔽");
        waitFor("the unblock", () -> !blocked());
        // After unblocking, a text is accepted with code 200 and must show up in the conversation
        // that is still open.
        assertEquals(200, imText(applicant, owner.uid, "还在吗").getIntValue("code"));
        waitFor("the applicant's message", () -> shows(root(conversation), "还在吗"));
    }

    /** A publishes, B applies; A opens the applications conversation, its action, and chats with B. */
    private ConversationActivity chatWithApplicant() {
        owner = signInApp("13800000001");
        goodsId = publish(owner, "旧台灯", "1");
        applicant = account("13800000002");
        applicant.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", "1", "reason", "想要", "name", "张三", "phone", "13800000002", "address", "人民路1号");
        startApp();
        View root = root(main.get());
        // The conversation list fills in asynchronously, so the notice entry is awaited before it
        // is tapped.
        waitFor("the conversation names", () -> shows(root, "申请通知"));
        tap(root, "申请通知");
        // Tapping the notice starts a ConversationActivity that is already finishing. The
        // application text and its actions are then looked for in the main activity's views.
        assertTrue(startedActivity(ConversationActivity.class).isFinishing());
        assertTrue(shows(root, "用户0002申请了你的物品"));
        assertFalse(shows(root, "完成任务"));
        tap(root, "管理申请");
        assertTrue(top(main.get()) instanceof ApplyManageGoodsBackFragment);
        // The private-chat action on the application opens the conversation both tests go on to
        // use.
        tap(root, "私聊");
        ConversationActivity conversation = startedActivity(ConversationActivity.class);
        waitFor("the goods card", () -> shows(root(conversation), "旧台灯"));
        return conversation;
    }

    /** Starts the app for the signed-in user, connects and opens the Messages tab. */
    private void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main activity settles before the chat service starts, and the Messages tab is opened
        // only once the service is running.
        waitIdle();
        chat = startChat();
        main.get().findViewById(R.id.av_message).performClick();
        waitIdle();
    }

    /**
     * Writes the text into every EditText shown, then presses send. It waits until the text
     * appears, so callers can rely on the message having gone out.
     */
    private void send(ConversationActivity conversation, String text) {
        for (TextView view : shownTexts(root(conversation))) {
            if (view instanceof EditText) {
                view.setText(text);
            }
        }
        click(root(conversation), "发送");
        waitFor("the message sent", () -> shows(root(conversation), text));
    }

    /** Opens the chat menu (closing the one left open); returns its content once shown. */
    private View menu(ConversationActivity conversation) {
        // The latest popup is tracked application-wide. Dismissing a leftover menu first keeps the
        // wait below from matching the old one.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        if (app.getLatestPopupWindow() != null) {
            app.getLatestPopupWindow().dismiss();
        }
        conversation.findViewById(R.id.iv_right).performClick();
        waitFor("the menu", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        return app.getLatestPopupWindow().getContentView();
    }

    /**
     * Asks the server, as the owner, whether the applicant is blacklisted. The tests poll this
     * because menu actions reach the server asynchronously.
     */
    private boolean blocked() {
        return im(owner, "/im/blacklist/status", "userId", applicant.uid).getJSONObject("data").getBooleanValue("inBlacklist");
    }
}

/*
 * Opens private chats the way the app does, by posting a ConversationEvenBus with a chat URI. It
 * then checks that leaving at once is harmless, that goods info attached to messages stays with
 * its own chat, and that a plain message carries no goods. Messages are seeded through the test
 * server's IM endpoints, and the app's chat client is started with startChat. The tests then wait
 * for the conversations to arrive before opening any chat.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.fragment.home.MainFragment;
import com.lorvorix.xianzhi.update_view.eventbus.ConversationEvenBus;

import indi.shengl.util.BaseCommon;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class ConversationBackFragmentTest extends AppTestBase {

    @Test
    public void aChatClosedAtOnceLeavesTheAppRunning() {
        signInApp("13800000001");
        Account other = account("13800000002");
        MainActivity main = startMain();
        // The event opens the chat straight away.
        EventBus.getDefault().post(new ConversationEvenBus(chatUri(other), other.uid));
        assertTrue(top(main) instanceof ConversationBackFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // past the 200 ms delay
        waitIdle();
        // Backing out before the delay has passed still returns to MainFragment.
        assertTrue(top(main) instanceof MainFragment);
    }

    @Test
    public void aChatShowsTheGoodsOfItsOwnMessagesNotThoseOfTheChatBefore() {
        Account me = signInApp("13800000001");
        Account b = account("13800000002"), c = account("13800000003");
        RYSendInfo lamp = new RYSendInfo();
        lamp.shareId = "1";
        lamp.title = "旧台灯";
        // b's message carries, as its extra, the JSON form of a RYSendInfo for the goods titled
        // 旧台灯.
        im(b, "/im/send", "toUserId", me.uid, "objectName", "RC:TxtMsg", "content",
                new JSONObject().fluentPut("content", "台灯还在吗").fluentPut("extra", JSON.toJSONString(lamp)).toJSONString());
        imText(c, me.uid, "你好");
        MainActivity main = startMain();
        startChat();
        waitFor("the messages", () -> imConversations().size() == 3);

        assertTrue(shows(openChat(main, b), "旧台灯"));
        main.onBackPressed();
        waitIdle();
        // Opening c's chat after b's must not keep b's goods card.
        assertFalse(shows(openChat(main, c), "旧台灯"));
    }

    @Test
    public void aMessageSentInAChatWithoutGoodsCarriesNoGoods() {
        Account me = signInApp("13800000001");
        Account c = account("13800000003");
        imText(c, me.uid, "你好");
        MainActivity main = startMain();
        startChat();
        waitFor("the message", () -> imConversations().size() == 2);

        View chat = openChat(main, c);
        for (TextView view : shownTexts(chat)) {
            // Text goes into every shown EditText, so no view id is needed for the input box.
            if (view instanceof EditText) {
                view.setText("在的");
            }
        }
        click(chat, "发送");
        JSONArray got = im(c, "/im/sync", "since", "0").getJSONArray("data");
        // c syncs from 0, and the newest message must hold the typed text with an empty extra.
        JSONObject last = got.getJSONObject(got.size() - 1).getJSONObject("content");
        assertEquals("在的", last.getString("content"));
        assertTrue(BaseCommon.empty(last.getString("extra")));
    }

    /** Opens the chat with who as the app does on a ConversationEvenBus; returns its view once built. */
    private View openChat(MainActivity main, Account who) {
        EventBus.getDefault().post(new ConversationEvenBus(chatUri(who), who.uid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // past the 200 ms delay
        waitIdle();
        // The cast assumes the chat fragment is on top after the delay.
        return ((ConversationBackFragment) top(main)).getView();
    }

    private static String chatUri(Account with) {
        // The target of the private chat is the account's uid.
        return "rong://com.lorvorix.xianzhi/conversation/private?targetId=" + with.uid;
    }
}

/*
 * Checks that the two conversation-list URIs open their own activities. The full list shows both
 * the private message from another account and the welcome conversation. The list filtered with
 * private=true shows only the private message.
 */
package com.lorvorix.xianzhi.activity.rongyun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;

public class ConversationListActivityTest extends AppTestBase {

    @Test
    public void theListUrisOpenTheirScreensWithTheConversationsOfTheirTypes() {
        Account me = signInApp("13800000001");
        imText(account("13800000002"), me.uid, "你好");
        MainActivity main = startMain();
        startChat();
        // Waiting for two conversations, the welcome one and the new private one, ensures the
        // message has arrived before either list opens.
        waitFor("the message", () -> imConversations().size() == 2);

        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.lorvorix.xianzhi/conversationlist")));
        ConversationListActivity all = startedActivity(ConversationListActivity.class);
        assertTrue(shows(root(all), "你好"));
        assertTrue(shows(root(all), "欢迎加入"));

        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.lorvorix.xianzhi/subconversationlist?private=true")));
        SubConversationListActivtiy sub = startedActivity(SubConversationListActivtiy.class);
        assertTrue(shows(root(sub), "你好"));
        assertFalse(shows(root(sub), "欢迎加入"));
    }
}

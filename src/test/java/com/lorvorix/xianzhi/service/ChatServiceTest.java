/*
 * Tests the chat service that keeps the IM connection. The first test follows it from being
 * started at sign-in, through the message-tab badge and a keep-alive alarm, to its destruction.
 * The alarm's receiver starts the service again only when the user is signed in and the service is
 * not running. The second test checks that a system message raises a notification only while the
 * app is in the background, and that tapping it opens the message list. The third checks that a
 * picture from a system target shows in the message tab. `badge` reads the message tab's red dot
 * by reflection.
 */
package com.lorvorix.xianzhi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.activity.rongyun.ConversationActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.message.MessageBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.message.MessageListActivity;
import com.lorvorix.xianzhi.receiver.AlarmReceiver;
import com.lorvorix.xianzhi.userinfo.UserManage;

import indi.shengl.widget.AlphaView.AlphaView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ChatServiceTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startedAtSignInItConnectsBadgesTheMessageTabAndSchedulesTheCheck() throws Exception {
        signInApp("13800000001");
        MainActivity main = startMain();
        assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // `startChat` returns a controller so the test can destroy the service at the end.
        ServiceController<ChatService> chat = startChat();
        assertTrue(badge(main));
        main.findViewById(R.id.av_message).performClick();
        waitFor("the conversation names", () -> shows(root(main), "系统通知"));
        tap(root(main), "系统通知");
        startedActivity(ConversationActivity.class);
        // Opening the system conversation clears the badge on the message tab.
        assertFalse(badge(main));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm check = alarms.peekNextScheduledAlarm();
        // The service schedules a repeating check every 60000 ms that fires `AlarmReceiver`.
        assertEquals(60000, check.getIntervalMs());
        Intent fired = shadowOf(check.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        // With no running service listed the receiver restarts `ChatService`; once the activity
        // manager lists it as running, the same alarm starts nothing.
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new AlarmReceiver().onReceive(app, fired);
        assertNull(shadowOf(app).getNextStartedService());

        chat.destroy();
        // Destroying the service cancels the alarm and disconnects, so the conversation list is
        // empty.
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(imConversations().isEmpty());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        // Signed out and with no service running, the alarm still starts nothing.
        UserManage.getUserManage(app).userInfo.setLogin(false);
        new AlarmReceiver().onReceive(app, fired);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aSystemMessageInTheBackgroundRaisesTheNotificationThatOpensTheMessages() {
        Account owner = signInApp("13800000001");
        String goodsId = publish(owner, "旧台灯", "1");
        Account fan = account("13800000002");
        MainActivity main = startMain();
        startChat();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        fan.call("POST", "/goods/praise", "goodsId", goodsId);
        waitFor("the like", () -> imConversations().size() == 2);
        // While the app is in the foreground a like only adds a conversation and raises no
        // notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // Listing the app's process as `IMPORTANCE_CACHED` makes it count as in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        fan.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", "1", "reason", "想要", "name", "张三", "phone", "13800000002", "address", "人民路1号");
        waitFor("the application", () -> imConversations().size() == 3);
        // Even in the background the application message raises no notification, while the next
        // like below does.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        account("13800000003").call("POST", "/goods/praise", "goodsId", goodsId);
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("收到的赞", shadowOf(notification).getContentTitle());
        assertEquals("用户0003觉得你的物品很赞", shadowOf(notification).getContentText());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's intent opens `MessageListActivity`, which finishes at once and leaves
        // the main screen on the message list with both messages.
        assertTrue(Robolectric.buildActivity(MessageListActivity.class, tap).setup().get().isFinishing());
        waitIdle();
        assertTrue(top(main) instanceof MessageBackFragment);
        assertTrue(shows(root(main), "用户0002申请了你的物品"));
        assertTrue(shows(root(main), "用户0003觉得你的物品很赞"));
    }

    @Test
    public void aPictureInASystemConversationIsListedInTheMessageTab() throws Exception {
        Account owner = signInApp("13800000001");
        MainActivity main = startMain();
        startChat();
        main.findViewById(R.id.av_message).performClick();
        waitFor("the conversation names", () -> shows(root(main), "系统通知"));
        // `im` is a private field of the backend store, so it is reached by reflection to send an
        // `RC:ImgMsg` from `systemType2`.
        java.lang.reflect.Field im = backend.Store.class.getDeclaredField("im");
        im.setAccessible(true);
        ((backend.Im) im.get(server.store())).send("systemType2", owner.uid, "systemType2", "RC:ImgMsg", new com.alibaba.fastjson.JSONObject());
        waitFor("the picture", () -> shows(root(main), "[图片]"));
    }

    private static boolean badge(MainActivity main) throws Exception {
        // The red dot is kept in `AlphaView`'s private `mShowPoint`, read here by reflection from
        // the message tab.
        java.lang.reflect.Field point = AlphaView.class.getDeclaredField("mShowPoint");
        point.setAccessible(true);
        return point.getBoolean(main.findViewById(R.id.av_message));
    }
}

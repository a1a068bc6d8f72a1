/*
 * Schedules and cancels a repeating broadcast through AlarmManager. start and stop build the same
 * PendingIntent from the receiver class and action, and cancel matches on that. A stop call
 * therefore needs the same receiver and action that were passed to start.
 */
package com.lorvorix.xianzhi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.lorvorix.xianzhi.receiver.AlarmReceiver;

/**
 * 定时广播：由 AlarmManager 每隔一段时间发出 action 给接收器（默认 AlarmReceiver），
 * 用来检查聊天服务是否还在运行。
 */
public class PollingUtils {

    /**
     * @param seconds  间隔秒数
     * @param receiver 接收广播的类，null 时为 AlarmReceiver
     * @param action   广播的 action
     */
    public static void startPollingService(Context context, int seconds, Class<?> receiver, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Multiplying by a long avoids int overflow: 60 seconds gives 60000 ms, and very large
        // second counts still fit.
        long interval = seconds * 1000L;
        // ELAPSED_REALTIME does not wake the device, and inexact repeating lets the system batch
        // deliveries. The first firing comes one interval from now.
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval,
                getPendingIntent(context, receiver, action));
    }

    public static void stopPollingService(Context context, Class<?> receiver, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPendingIntent(context, receiver, action));
    }

    private static PendingIntent getPendingIntent(Context context, Class<?> receiver, String action) {
        // A null receiver falls back to AlarmReceiver. Passing null to both start and stop still
        // yields matching intents.
        Intent intent = new Intent(context, receiver == null ? AlarmReceiver.class : receiver);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent, so calling start again
        // replaces the schedule instead of adding a second alarm.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23 (M), so it is added only there.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 is fixed, so only the receiver and action tell these intents apart.
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}

/*
 * Restarts ChatService when the periodic service-check broadcast arrives, the service is not
 * running and the stored user is logged in. Broadcasts with other actions, including
 * RECEIVER_ACTION, are ignored here.
 */
package com.lorvorix.xianzhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvorix.xianzhi.service.ChatService;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.util.Common;

/**
 * 系统闹钟广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {
	private String Tag = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// restart the chat service if it is no longer running while the user is logged in
		if (intent.getAction().equals(RECEIVER_SERVICE_CHECK_ACTION)) {
			if (!Common.isServiceRunning(context, ChatService.class.getName()) && UserManage.getUserManage(context).userInfo.getLogin()) {
				Intent serviceIntent = new Intent(context, ChatService.class);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(serviceIntent);
			}
		}
	}

	/**
	 * 定时器的Action
	 */
	public static final String RECEIVER_ACTION = "com.sdbl.xianzhi.receiver.ACTION_ALARM";
	/**
	 * ChatService schedules this action through PollingUtils.startPollingService with the argument
	 * 60 and stops it in onDestroy, which makes this receiver its periodic watchdog.
	 */
	public static final String RECEIVER_SERVICE_CHECK_ACTION = "com.sdbl.xianzhi.receiver.ACTION_SERVICE_CHECK";

}

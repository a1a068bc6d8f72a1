/*
 * Turns each connectivity broadcast into a NetworkStateEvenBus event on the default EventBus. The
 * event carries only a connected flag, with no network type.
 */
package com.lorvorix.xianzhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvorix.xianzhi.update_view.eventbus.NetworkStateEvenBus;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态广播接收器：连接变化时发出 NetworkStateEvenBus，MainActivity 据此显示无网络提示
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		NetworkStateEvenBus event = new NetworkStateEvenBus();
		// No active network (null) counts as disconnected, and so does a network that exists but
		// is not connected.
		event.setConnectivity(info != null && info.isConnected());
		EventBus.getDefault().post(event);
	}
}

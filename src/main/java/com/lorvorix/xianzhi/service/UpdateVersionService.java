/*
 * Downloads an update APK on a background thread, moves it to its save path, and reports progress
 * and the result through one reused notification and broadcasts. onStartCommand reads a
 * DownloadItemBean extra and calls startDownload unless a download is running. startDownload shows
 * the notification and starts downloadRunable, which calls downloadApkFile and posts PROGRESS,
 * SUCCESS or FAILED messages to the handler. The handler edits the notification and reposts it.
 * Tapping the notification before success broadcasts UPDATE_STATUS_ACTION, and the registered
 * receiver starts a new attempt when idle.
 */
package com.lorvorix.xianzhi.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.DownloadItemBean;
import com.lorvorix.xianzhi.util.FileUtils;
import com.lorvorix.xianzhi.util.SpocketHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionService extends Service {

	/**
	 * Zero-length array used only as the monitor for onStartCommand's synchronized block.
	 */
	private int[] lock = new int[0]; 
	private NotificationManager notificationManager;

	/**
	 * One notification object is reused for the whole lifecycle; every state change edits it and
	 * reposts it under id 0.
	 */
	private Notification notification;
	private NotificationReceiver notificationReceiver;
	/**
	 * 下载状态
	 */
	private final int PROGRESS = 0;
	/**
	 * Values for Message.what; PROGRESS carries the percent in arg1.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;

	/**
	 * 广告栏点击动作
	 */
	public final static String UPDATE_STATUS_ACTION = "UpdateVersionService.UPDATE_STATUS_ACTION";
	/**
	 * 更新信息
	 */
	private DownloadItemBean apkInfo;
	
	/**
	 * Static, so it outlives an instance; set in startDownload and cleared on SUCCESS, on FAILED,
	 * or when there is nothing to download.
	 */
	public static boolean isDownloading = false; 

	private static UpdateVersionService service = null;

	/**
	 * Returns the instance set in onCreate, or null before creation and after onDestroy.
	 */
	public static UpdateVersionService getUpdateVersionServiceInstance() {
		return service;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_item);
		Log.i("onCreate Notification", "notification.flags"
				+ notification.flags);
		// The flags are distinct bits, so adding them equals OR-ing them; ongoing plus no-clear
		// keeps the notification from being swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				+ Notification.FLAG_NO_CLEAR
				+ Notification.FLAG_FOREGROUND_SERVICE;

		// Until a download succeeds, tapping the notification sends this broadcast to
		// NotificationReceiver, which retries when idle.
		Intent intent = new Intent(UPDATE_STATUS_ACTION);
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 注册BroadcastReceiver
		registerMessageReceiver();
	}

	/**
	 * Service被销毁时调用
	 */
	@Override
	public void onDestroy() {
		service = null;
		if (notificationReceiver != null)
			unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(200);
		filter.addAction(UPDATE_STATUS_ACTION);
		registerReceiver(notificationReceiver, filter);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the service, so
	 * worker-thread messages are applied there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case PROGRESS:
					notification.contentView.setProgressBar(
							R.id.download_progressbar, 100, msg.arg1, false);
					notification.contentView.setTextViewText(
							R.id.download_progress, msg.arg1 + "%");
					break;
				case SUCCESS:
					isDownloading=false;
					notification.tickerText = "下载完成";
					notification.contentView.setTextViewText(
							R.id.download_progress, "点击安装");

					// Points at the final save path; replacing the content intent makes a tap
					// after success open the installer instead of retrying.
					Uri uri = Uri.fromFile(new File(apkInfo.save_path));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					PendingIntent pendingIntent = PendingIntent.getActivity(
							UpdateVersionService.this, 0, installIntent, 0);

					notification.flags = Notification.FLAG_AUTO_CANCEL
							+ Notification.FLAG_NO_CLEAR
							+ Notification.FLAG_ONGOING_EVENT
							+ Notification.FLAG_SHOW_LIGHTS
							+ Notification.FLAG_FOREGROUND_SERVICE;
					// OR-ing keeps the DEFAULT_LIGHTS set in startDownload.
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.ledARGB = Color.BLUE;
					notification.ledOnMS = 5000;
					notification.contentIntent = pendingIntent;
					notification.when = System.currentTimeMillis();
					
					
					// 自动打开
					SpocketHelper.openApk(uri, UpdateVersionService.this);
					
					Intent updateIntent = new Intent();
					updateIntent.setAction("UpdateVersionService.UPDATE_SUCCESS_ACTION");
					sendBroadcast(updateIntent);
					break;
				// The content intent is left as the status broadcast, so tapping "点击重试" restarts
				// the download through the receiver.
				case FAILED:
					isDownloading=false;
					notification.tickerText = "下载失败";
					notification.when = System.currentTimeMillis();
					notification.ledARGB = Color.BLUE;
					notification.ledOnMS = 5000;
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.contentView.setTextViewText(
							R.id.download_progress, "点击重试");
					Intent failIntent = new Intent();
					failIntent.setAction("UpdateVersionService.UPDATE_FAIL_ACTION");
					sendBroadcast(failIntent);
					break;

				}
				notificationManager.notify(0, notification);
				
				// Stops only after the final notification is posted; after a failure the service
				// stays alive so the retry receiver stays registered.
				if(msg.what == SUCCESS)
					UpdateVersionService.this.stopSelf();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 开始下载计算
	 */
	private void startDownload() {
		if (apkInfo != null) {
			isDownloading = true;
			notification.tickerText = "准备下载";
			notification.contentView.setTextViewText(R.id.download_title,
					apkInfo.title);
			notification.contentView.setTextViewText(R.id.download_progress,
					"准备下载");
			notification.contentView.setProgressBar(R.id.download_progressbar,
					100, 0, false);
			notification.flags = Notification.FLAG_NO_CLEAR
					+ Notification.FLAG_ONGOING_EVENT + Notification.FLAG_SHOW_LIGHTS
					+ Notification.FLAG_FOREGROUND_SERVICE;
			// Plain assignment drops the sound added by an earlier SUCCESS or FAILED, so a retry
			// starts without it.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			notification.when = System.currentTimeMillis();
			notificationManager.notify(0, notification);
			new Thread(new downloadRunable()).start();
		}else {
			isDownloading=false;
		}
	}

	private class downloadRunable implements Runnable{
		@Override
		public void run() {
			try {
				File update_cark = new File(apkInfo.save_path);
				// Downloading to a temp file keeps a partial download out of save_path.
				File temp = FileUtils.createTempFile("IS", ".tmp");
				downloadApkFile(apkInfo.url, temp);
				if (!update_cark.getParentFile().exists()) {
					update_cark.getParentFile().mkdirs();
				}
				// renameTo returns false instead of throwing, so a failed move falls through to
				// FAILED.
				if (temp.renameTo(update_cark)) {
					notification.contentView.setProgressBar(
							R.id.download_progressbar, 100, 100, false);
					handler.sendEmptyMessage(SUCCESS);
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Reached on any exception or a failed rename.
			handler.sendEmptyMessage(FAILED);
		}
	};
	
	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UPDATE_STATUS_ACTION.equals(action)){
				// Taps during a download are ignored; a retry reuses the apkInfo from the last
				// start.
				if(!isDownloading){
					startDownload();
				}
			}
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			synchronized (lock) {
				if (!isDownloading) {
					Log.i("onStartCommand", "download now");
					// A missing extra leaves apkInfo null, and startDownload then only clears the
					// flag.
					apkInfo = (DownloadItemBean) intent.getSerializableExtra("download");
					startDownload();
				}else
					Log.i("onStartCommand", "is downloading");
			}
		} catch (Exception e) {
			// A null intent makes the extra lookup throw, and the exception is caught here.
			e.printStackTrace();
		}

		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Streams the URL into saveFile, overwriting it, and returns the bytes written; errors are
	 * rethrown after the connection and streams are closed.
	 */
	private long downloadApkFile(String downloadUrl, File saveFile)
			throws Exception {

		URL myURL = null;
		// 已下载的字节数
		long total = 0;
		InputStream is = null;
		FileOutputStream fos = null;
		int count = 0;
		// 已经下载好的大小
		int saveSize = 0;
		HttpURLConnection conn = null;
		try {
			myURL = new URL(downloadUrl);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			if (saveSize > 0) {
				// 设置从某个位置开始下载数据，HTTP1.1特性
				conn.setRequestProperty("RANGE", "bytes=" + saveSize + "-");
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// -1 when the server sends no length.
			int updateTotalSize = conn.getContentLength();
			Log.i("downloadApkFile", "apk total size:" + updateTotalSize);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			// 获取服务器端反馈的输入流
			is = conn.getInputStream();
			fos = new FileOutputStream(saveFile, false);

			byte buf[] = new byte[1024 * 4];
			int readsize = 0;
			do {
				readsize = is.read(buf);
				if (readsize > 0) {
					fos.write(buf, 0, readsize);
					total += readsize;
					// The first chunk always reports 1, then count rises by one per chunk while it
					// trails the real percent by more than one; e.g. with 1000 bytes and 400 read,
					// 40-1=39 > 1, so it reports 2. With an unknown length (-1) the percent is
					// negative and only the first update is sent.
					if (count == 0 || (int) (total * 100 / updateTotalSize) - 1 > count) {
						count += 1;
						Message handlerMsg = handler.obtainMessage();
						handlerMsg.what = PROGRESS;
						handlerMsg.arg1 = count;
						handler.sendMessage(handlerMsg);
					}
				}
			} while (readsize > 0);

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so downloadRunable reports FAILED.
			throw e;
		} finally {
			if (conn != null)
				conn.disconnect();
			if (null != is) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return total;
	}

}

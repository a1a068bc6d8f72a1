/*
 * Keeps the app's instant-messaging session alive as a sticky started service. On each start it
 * schedules the service-check broadcast. If the user is logged in, it also fetches an IM token
 * from the backend, saves it and connects with it. After a successful connect it registers an
 * unread-count listener, a receive listener and a send listener, then posts a connect-success
 * event. Incoming message extras are parsed into RYSendInfo and posted on EventBus. Outgoing
 * messages carry the app-wide rySendInfo as their extra, so both sides share one JSON format.
 * System notifications appear only while the app is in the background. Their ids are tracked in
 * static notifyIds so that clearNotifyInfo, a static method callable without an instance, can
 * cancel them; onDestroy logs out, cancels them all and stops the polling.
 */
package com.lorvorix.xianzhi.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.MyApplication;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.entity.MyMessage;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.fragment_swipe_back.message.MessageListActivity;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.receiver.AlarmReceiver;
import com.lorvorix.xianzhi.update_view.eventbus.ShareEvent;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.util.LogUtils;
import com.lorvorix.xianzhi.util.PollingUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatService extends Service implements HttpCycleContext {
	/**
	 * Unique per instance through hashCode; it is returned by getHttpTaskKey, so requests built
	 * with this service as HttpCycleContext are grouped under this instance's key.
	 */
	protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
	/**
	 * Static so that the static clearNotifyInfo can reach it; it stays null until the first
	 * notification is built, which is why clearNotifyInfo checks it before cancelling.
	 */
	public static NotificationManager nm;
	public NotificationCompat.Builder mBuilder;
	/**
	 * Holds notification ids as decimal strings, such as "100" for the praise notification, and
	 * converts them back with Integer.valueOf when cancelling.
	 */
	private static List<String> notifyIds = new ArrayList<>();
	private String Tag = "ChatService";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start command, so each restart by AlarmReceiver schedules the check again.
		PollingUtils.startPollingService(this, 60, null, AlarmReceiver.RECEIVER_SERVICE_CHECK_ACTION);
		getTokenFromRongYun();
		// onDestroy sets the list to null, so a later start of this service recreates it here
		// before any notification can be added.
		if (null == notifyIds)
			notifyIds = new ArrayList<>();
		return START_STICKY;
	}

	/**
	 * Connects only when a token is stored. When the server rejects it, getTokenFromRongYun
	 * fetches a fresh token, saves it and calls this method again, so a rejected token leads to a
	 * new fetch and a retry.
	 */
	public void connect2RongYuServer() {
		String token = UserManage.getUserManage(getApplicationContext()).rongYunToken;
		if (!TextUtils.isEmpty(token))
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				// Fetches a new token; the fetch reconnects with it when it succeeds.
				@Override
				public void onTokenIncorrect() {
					getTokenFromRongYun();
				}

				@Override
				public void onSuccess(String s) {
					// The listeners are registered only after a successful connect, so messages
					// are handled only once the session is up.
					setRecieveMessageListener();
					setSysPushMessageListener();
					setSendMessageListener();
					postRYNotifyInfo(ShareEvent.EVENT_TYPE_RY_CONNECT_SUCESS);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					LogUtils.e(Tag, "errorCode:" + errorCode.getMessage());
				}
			});
	}

	/**
	 * Does nothing when the user is not logged in. Otherwise it sends a signed GET. Only a
	 * response code of 200 stores data.token, persists the user info and reconnects; any other
	 * code leaves the old token in place.
	 */
	public void getTokenFromRongYun() {
		if (UserManage.getUserManage(this.getApplicationContext()).userInfo.getLogin()) {
			MyRequestParams params = new MyRequestParams(this.getApplicationContext(), this);
			params.md5Sign();
			HttpRequest.get("https://api.app-service.example/auth/rongCloud", params, new MyJsonHttpRequestCallback(MainActivity.activity, false) {
				@Override
				protected void onSuccess(JSONObject responseData) {
					super.onSuccess(responseData);
					if (200 == responseData.getInteger("code")) {
						UserManage.getUserManage(getApplicationContext()).rongYunToken = responseData.getJSONObject("data").getString("token");
						UserManage.getUserManage(getApplicationContext()).saveUserInfo();
						connect2RongYuServer();
					}
				}
			});
		}
	}

	/**
	 * 设置融云消息监听者
	 */
	public void setRecieveMessageListener() {
		if (RongIM.getInstance() != null) {
			// Unread-count changes are reported across these five conversation types, and each
			// change is forwarded as an EVENT_TYPE_UN_READ_MSG_CHANGED event carrying the count.
			Conversation.ConversationType[] conversationTypes = { Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE };
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
				@Override
				public void onMessageIncreased(int count) {
					postUnReadMsgChanged(count);
				}
			}, conversationTypes);
		}
	}

	/**
	 * 发送未读消息改变通知
	 */
	private void postUnReadMsgChanged(int unreadNum) {
		// Subscribers tell ShareEvent posts apart by event_type; the constructor argument here is
		// always 0.
		ShareEvent event = new ShareEvent(0);
		event.event_type = ShareEvent.EVENT_TYPE_UN_READ_MSG_CHANGED;
		event.unReadNum = unreadNum;
		EventBus.getDefault().post(event);
	}

	/**
	 * 设置融云系统推送消息监听
	 */
	public void setSysPushMessageListener() {
		RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int i) {
				// Only these five content types have their extra forwarded through
				// parseAndSendRyInfo; any other content type skips this step but still reaches the
				// checks below.
				MessageContent messageContent = message.getContent();
				if (messageContent instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) messageContent;
					String extra = textMessage.getExtra();
					LogUtils.e(Tag, "extra:" + extra);
					parseAndSendRyInfo(extra);
				} else if (messageContent instanceof ImageMessage) {
					ImageMessage imageMessage = (ImageMessage) messageContent;
					String extra = imageMessage.getExtra();
					parseAndSendRyInfo(extra);
				} else if (messageContent instanceof VoiceMessage) {
					VoiceMessage voiceMessage = (VoiceMessage) messageContent;
					String extra = voiceMessage.getExtra();
					parseAndSendRyInfo(extra);
				} else if (messageContent instanceof RichContentMessage) {
					RichContentMessage richContentMessage = (RichContentMessage) messageContent;
					String extra = richContentMessage.getExtra();
					parseAndSendRyInfo(extra);
				} else if (messageContent instanceof LocationMessage) {
					LocationMessage locationMessage = (LocationMessage) messageContent;
					String extra = locationMessage.getExtra();
					parseAndSendRyInfo(extra);
				}
				// The new-message event is posted for every sender id except "105", whatever the
				// content type.
				if (!message.getSenderUserId().equals("105"))
					postRYNotifyInfo(ShareEvent.EVENT_TYPE_NEW_MSG_COME);
				// System messages are cast to TextMessage and their sender id is parsed as an int.
				// A non-text content or a non-numeric sender raises an exception that the catch
				// logs, so the listener keeps running.
				if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
					try {
						TextMessage simpleMessage = (TextMessage) message.getContent();
						switch (Integer.valueOf(message.getSenderUserId())) {
							case 100:
								// Sender 100 yields a notification with id 100, which is shown
								// only if the app is in the background, followed by a praise event
								// either way.
								MyMessage myMessage = JSONObject.parseObject(simpleMessage.getExtra(), MyMessage.class);
								initNotification("收到的赞", myMessage.user.getName() + "觉得你的物品很赞", 100, "收到的赞");
								postRYNotifyInfo(ShareEvent.EVENT_TYPE_RECIEVE_PRAISE);
								break;
							default:
								break;
						}
					} catch (Exception ex) {
						Log.e(Tag, "出错了:" + ex.getMessage());
					}
				}
				return false;
			}
		});
	}

	private void parseAndSendRyInfo(String extra) {
		if (!TextUtils.isEmpty(extra)) {
			// Every "////" in the extra is removed before parsing; an empty or null extra, or JSON
			// that yields null, posts nothing.
			extra = extra.replace("////", "");
			RYSendInfo rySendInfo = JSON.parseObject(extra, RYSendInfo.class);
			if (null != rySendInfo) {
				ShareEvent event = new ShareEvent(0);
				event.event_type = ShareEvent.EVENT_TYPE_RYINFO;
				event.rySendInfo = rySendInfo;
				EventBus.getDefault().post(event);
			}
		}
	}

	public void postRYNotifyInfo(int eventTyoe) {
		ShareEvent event = new ShareEvent(0);
		event.event_type = eventTyoe;
		EventBus.getDefault().post(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (RongIM.getInstance() != null)
			RongIM.getInstance().logout();
		clearNotifyInfo(true, 0);
		notifyIds = null;
		PollingUtils.stopPollingService(this, null, AlarmReceiver.RECEIVER_SERVICE_CHECK_ACTION);
	}

	public void initNotification(String title, String msg, int targrtId, String tiker) {
		// While the app is in the foreground nothing is shown or tracked. The id is stored once,
		// so a repeated targrtId is not duplicated. Because targrtId is used both as the
		// PendingIntent request code with FLAG_UPDATE_CURRENT and as the notify id, a second
		// notification with the same id replaces the first.
		if (Common.isBackground(this)) {
			if (!notifyIds.contains(targrtId + ""))
				notifyIds.add(targrtId + "");
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(this, MessageListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, targrtId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentTitle(title)//设置通知栏标题
					.setContentText(msg) //设置通知栏显示内容
					.setContentIntent(pendingIntent) //设置通知栏点击意图
					.setTicker(tiker) //通知首次出现在通知栏，带上升动画效果的
					.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
					.setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
					.setDefaults(Notification.DEFAULT_VIBRATE) //使用用户默认的振动效果
					.setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
					.setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
					.setSmallIcon(R.mipmap.ic_launcher);//设置通知小ICON
			nm.notify(targrtId, mBuilder.build());
		}
	}

	/**
	 * Marks the SYSTEM conversation with targetId as read; neither callback changes any state
	 * here.
	 */
	public void clearUnreadInfo(String targetId) {
		RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				if (aBoolean) {
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	public void setSendMessageListener() {
		RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
			@Override
			public Message onSend(Message message) {
				// For the five content types, a non-null app-wide rySendInfo is serialized and
				// overwrites the message's extra. Other types, or a null rySendInfo, are sent
				// unchanged, and the same message object is returned to be sent.
				MessageContent messageContent = message.getContent();
				if (messageContent instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) messageContent;
					if (null != MyApplication.getAppContext().rySendInfo) {
						String extra = JSON.toJSONString(MyApplication.getAppContext().rySendInfo);
						textMessage.setExtra(extra);
					}
				} else if (messageContent instanceof ImageMessage) {
					ImageMessage imageMessage = (ImageMessage) messageContent;
					if (null != MyApplication.getAppContext().rySendInfo) {
						String extra = JSON.toJSONString(MyApplication.getAppContext().rySendInfo);
						imageMessage.setExtra(extra);
					}
				} else if (messageContent instanceof VoiceMessage) {
					VoiceMessage voiceMessage = (VoiceMessage) messageContent;
					if (null != MyApplication.getAppContext().rySendInfo) {
						String extra = JSON.toJSONString(MyApplication.getAppContext().rySendInfo);
						voiceMessage.setExtra(extra);
					}
				} else if (messageContent instanceof RichContentMessage) {
					RichContentMessage richContentMessage = (RichContentMessage) messageContent;
					if (null != MyApplication.getAppContext().rySendInfo) {
						String extra = JSON.toJSONString(MyApplication.getAppContext().rySendInfo);
						richContentMessage.setExtra(extra);
					}
				} else if (messageContent instanceof LocationMessage) {
					LocationMessage locationMessage = (LocationMessage) messageContent;
					if (null != MyApplication.getAppContext().rySendInfo) {
						String extra = JSON.toJSONString(MyApplication.getAppContext().rySendInfo);
						locationMessage.setExtra(extra);
					}
				}
				return message;
			}

			@Override
			public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
				return false;
			}
		});
	}

	private String getRunningActivityName() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Reads the class name of the top activity in the most recent task; getRunningTasks(1)
		// limits the lookup to that one task.
		return am.getRunningTasks(1).get(0).topActivity.getClassName();
	}

	/**
	 * With isCleall true, every tracked id is cancelled and the list emptied. Otherwise only
	 * notifyId is cancelled, and only if it is tracked. For example, with notifyIds ["100"], a
	 * call with 100 removes "100" and cancels notification 100, while a call with 5 does nothing.
	 * A null or empty list makes the call a no-op.
	 */
	public static void clearNotifyInfo(boolean isCleall, int notifyId) {
		if (notifyIds != null && notifyIds.size() > 0) {
			if (isCleall) {
				for (String id : notifyIds)
					if (null != nm)
						nm.cancel(Integer.valueOf(id));
				notifyIds.clear();
			} else {
				if (notifyIds.contains(notifyId + "")) {
					notifyIds.remove(notifyId + "");
					if (null != nm)
						nm.cancel(notifyId);
				}
			}
		}
	}

	@Override
	public String getHttpTaskKey() {
		return this.HTTP_TASK_KEY;
	}
}

/**
 * Stand-in for RongCloud IMKit's RongIM (not served): a small working IM client for the IM server
 * of the backend stand-in (backend.Im), reached at the base URL in system property
 * "xianzhi.backend" (else env XIANZHI_BACKEND). connect() asks the server whose token it is, then
 * a background thread fetches the user's new messages at once and every 2 s until logout. Each
 * user's messages and unread counts are kept in memory (per user, until the next init), and the
 * callbacks run on the main thread: network answers are posted there, local queries answer at once.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {
    private static final long SYNC_INTERVAL_MS = 2000;

    private static RongIM instance;
    private static RongIMClient.OnReceiveMessageListener receiveListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Local messages of every user signed in since init, by user id. */
    private final Map<String, Store> stores = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private OnSendMessageListener sendListener;
    private OnReceiveUnreadCountChangedListener unreadListener;
    private Conversation.ConversationType[] unreadTypes;
    private String userId;
    private String token;
    private Store store;
    /** Bumped by each new connection and by logout; a sync thread runs while its session is current. */
    private volatile int session;
    private int logouts;

    public interface OnSendMessageListener {
        /** Runs before sending; may change the message. */
        Message onSend(Message message);

        /** After the server's answer; the error code is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /** The new total of unread messages in the conversation types the listener was set for. */
        void onMessageIncreased(int count);
    }

    public enum SentMessageErrorCode {
        REJECTED_BY_BLACKLIST,
        UNKNOWN
    }

    /** Starts afresh: forgets every user's messages, the listeners and any connection. */
    public static void init(Context context) {
        if (instance != null) {
            instance.logout();
        }
        RongContext.init(context);
        instance = new RongIM();
        receiveListener = null;
    }

    public static RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /**
     * Signs the token's user in: onSuccess(userId), or onTokenIncorrect, or onError
     * (NETWORK_UNAVAILABLE when no server is set or it cannot be reached).
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = getInstance();
        final int logouts = im.logouts;
        im.request("/im/connect", new RongIMClient.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                if (logouts != im.logouts) {
                    return;
                }
                String id = answer.getJSONObject("data").getString("userId");
                im.start(token, id);
                callback.onSuccess(id);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (logouts != im.logouts) {
                    return;
                }
                if (errorCode == RongIMClient.ErrorCode.TOKEN_INCORRECT) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onError(errorCode);
                }
            }
        }, "token", token);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Stops syncing; the user's conversations are no longer shown until they connect again. */
    public void logout() {
        session++;
        logouts++;
        userId = null;
        token = null;
        store = null;
        notifyObservers();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    /** Sets the listener and, when someone is connected, tells it the current total at once. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
        fireUnread();
    }

    /**
     * Sends the message to its target as the signed-in user: the send listener's onSend first,
     * then the server, then onSent and the callback.
     */
    public void sendMessage(Message message, final RongIMClient.ResultCallback<Message> callback) {
        if (sendListener != null) {
            message = sendListener.onSend(message);
        }
        final Message sent = message;
        final String sender = userId;
        sent.setSenderUserId(sender);
        sent.setSentTime(System.currentTimeMillis());
        requestAsUser("/im/send", new RongIMClient.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                JSONObject stored = answer.getJSONObject("data");
                sent.setMessageId(stored.getIntValue("messageId"));
                sent.setSentTime(stored.getLongValue("sentTime"));
                Store senderStore = stores.get(sender);
                if (senderStore != null) {
                    senderStore.add(sent, sender);
                }
                afterSend(sent, null, callback);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A message that fails to send is not stored here, so it never appears in its
                // conversation. The RongCloud SDK keeps such a message locally, marked as failed.
                afterSend(sent, errorCode, callback);
            }
        }, "toUserId", sent.getTargetId(), "objectName", sent.getObjectName(), "content", sent.getContent().encode().toJSONString());
    }

    private void afterSend(Message message, RongIMClient.ErrorCode errorCode, RongIMClient.ResultCallback<Message> callback) {
        if (sendListener != null) {
            sendListener.onSent(message, errorCode == null ? null
                    : errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST ? SentMessageErrorCode.REJECTED_BY_BLACKLIST
                    : SentMessageErrorCode.UNKNOWN);
        }
        if (errorCode == null) {
            callback.onSuccess(message);
        } else {
            callback.onError(errorCode);
        }
        notifyObservers();
    }

    /** The signed-in user's conversations, latest first. */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        if (store == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> list = new ArrayList<>();
        for (Chat chat : store.chats.values()) {
            list.add(new Conversation(chat.type, chat.targetId, chat.messages.get(chat.messages.size() - 1), chat.unread));
        }
        list.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(list);
    }

    /** Up to count messages older than oldestMessageId (-1: from the latest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<Message>> callback) {
        if (store == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Message> list = new ArrayList<>();
        Chat chat = store.chats.get(Store.key(type, targetId));
        if (chat != null) {
            for (int i = chat.messages.size() - 1; i >= 0 && list.size() < count; i--) {
                Message message = chat.messages.get(i);
                if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                    list.add(message);
                }
            }
        }
        callback.onSuccess(list);
    }

    /** Up to count latest messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** Marks the conversation read (the callback may be null). */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        if (store == null) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        Chat chat = store.chats.get(Store.key(type, targetId));
        if (chat != null && chat.unread > 0) {
            chat.unread = 0;
            fireUnread();
            notifyObservers();
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
        requestAsUser("/im/blacklist/add", operation(callback), "userId", userId);
    }

    public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
        requestAsUser("/im/blacklist/remove", operation(callback), "userId", userId);
    }

    public void getBlacklistStatus(String userId, final RongIMClient.ResultCallback<RongIMClient.BlacklistStatus> callback) {
        requestAsUser("/im/blacklist/status", new RongIMClient.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                callback.onSuccess(answer.getJSONObject("data").getBooleanValue("inBlacklist")
                        ? RongIMClient.BlacklistStatus.IN_BLACK_LIST : RongIMClient.BlacklistStatus.NOT_IN_BLACK_LIST);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        }, "userId", userId);
    }

    public void getBlacklist(final RongIMClient.GetBlacklistCallback callback) {
        requestAsUser("/im/blacklist/list", new RongIMClient.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                callback.onSuccess(answer.getJSONArray("data").toArray(new String[0]));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    private static RongIMClient.ResultCallback<JSONObject> operation(final RongIMClient.OperationCallback callback) {
        return new RongIMClient.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        };
    }

    /** Names and portraits the kit shows for users. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
        notifyObservers();
    }

    /** What refreshUserInfoCache last gave for the user, or null. */
    public UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** Opens rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=..&amp;title=.. with ACTION_VIEW. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The observer runs (on the main thread) whenever conversations, messages or user infos change. */
    public void addConversationObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeConversationObserver(Runnable observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    private void fireUnread() {
        if (unreadListener == null || store == null) {
            return;
        }
        List<Conversation.ConversationType> types = unreadTypes == null || unreadTypes.length == 0 ? null : Arrays.asList(unreadTypes);
        int count = 0;
        for (Chat chat : store.chats.values()) {
            if (types == null || types.contains(chat.type)) {
                count += chat.unread;
            }
        }
        unreadListener.onMessageIncreased(count);
    }

    /** Switches to the user (keeping what is known of them) and starts syncing. */
    private void start(final String token, String id) {
        if (id.equals(userId) && token.equals(this.token)) {
            return;
        }
        userId = id;
        this.token = token;
        store = stores.get(id);
        if (store == null) {
            store = new Store();
            stores.put(id, store);
        }
        final int current = ++session;
        final int since = store.lastId;
        background(() -> {
            int last = since;
            while (current == session) {
                try {
                    JSONObject answer = post("/im/sync", "token", token, "since", String.valueOf(last));
                    final JSONArray list = answer.getIntValue("code") == 200 ? answer.getJSONArray("data") : null;
                    if (list != null && !list.isEmpty()) {
                        last = list.getJSONObject(list.size() - 1).getIntValue("messageId");
                        main.post(() -> {
                            if (current == session) {
                                merge(list);
                            }
                        });
                    }
                } catch (IOException | RuntimeException e) {
                    // tried again at the next round
                }
                try {
                    Thread.sleep(SYNC_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        notifyObservers();
    }

    /** Stores synced messages; the ones from others go to the receive listener and count as unread. */
    private void merge(JSONArray list) {
        List<Message> received = new ArrayList<>();
        boolean changed = false;
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = list.getJSONObject(i);
            store.lastId = Math.max(store.lastId, json.getIntValue("messageId"));
            Message message = toMessage(json, userId);
            if (message == null || !store.add(message, userId)) {
                continue;
            }
            changed = true;
            if (!userId.equals(message.getSenderUserId())) {
                received.add(message);
            }
        }
        for (int i = 0; i < received.size(); i++) {
            if (receiveListener != null) {
                receiveListener.onReceived(received.get(i), received.size() - 1 - i);
            }
        }
        if (!received.isEmpty()) {
            fireUnread();
        }
        if (changed) {
            notifyObservers();
        }
    }

    private static Message toMessage(JSONObject json, String me) {
        MessageContent content = decode(json.getString("objectName"), json.getJSONObject("content"));
        if (content == null) {
            return null;
        }
        String from = json.getString("fromUserId");
        String target = json.containsKey("targetId") ? json.getString("targetId") : from;
        Message message = Message.obtain(me.equals(from) ? json.getString("toUserId") : target,
                Conversation.ConversationType.valueOf(json.getString("conversationType")), content);
        // The server's id becomes the message id, so sender and receiver see the same id, and
        // history paging compares these ids. In the RongCloud SDK, getMessageId is a local
        // database row id on each device.
        message.setMessageId(json.getIntValue("messageId"));
        message.setSenderUserId(from);
        message.setSentTime(json.getLongValue("sentTime"));
        return message;
    }

    private static MessageContent decode(String objectName, JSONObject json) {
        switch (objectName) {
            case "RC:TxtMsg":
                return new TextMessage(json);
            case "RC:ImgMsg":
                return new ImageMessage(json);
            case "RC:VcMsg":
                return new VoiceMessage(json);
            case "RC:LBSMsg":
                return new LocationMessage(json);
            case "RC:ImgTextMsg":
                return new RichContentMessage(json);
            default:
                return null;
        }
    }

    private void requestAsUser(String path, RongIMClient.ResultCallback<JSONObject> callback, String... params) {
        if (token == null) {
            main.post(() -> callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED));
            return;
        }
        String[] all = Arrays.copyOf(params, params.length + 2);
        all[params.length] = "token";
        all[params.length + 1] = token;
        request(path, callback, all);
    }

    /** Posts to the IM server in the background; the answer (code 200) or the error comes on the main thread. */
    private void request(final String path, final RongIMClient.ResultCallback<JSONObject> callback, final String... params) {
        background(() -> {
            JSONObject answer = null;
            RongIMClient.ErrorCode error;
            try {
                answer = post(path, params);
                int code = answer.getIntValue("code");
                error = code == 200 ? null
                        : code == 401 ? RongIMClient.ErrorCode.TOKEN_INCORRECT
                        : code == 405 ? RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST
                        : RongIMClient.ErrorCode.UNKNOWN;
            } catch (IOException | RuntimeException e) {
                error = RongIMClient.ErrorCode.NETWORK_UNAVAILABLE;
            }
            final JSONObject result = answer;
            final RongIMClient.ErrorCode failure = error;
            main.post(() -> {
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(failure);
                }
            });
        });
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "RongIM");
        thread.setDaemon(true);
        thread.start();
    }

    private static JSONObject post(String path, String... params) throws IOException {
        // Every call here goes to the server at this base URL, unlike the RongCloud SDK, which
        // talks to RongCloud's own servers under the app key. With no URL set, each request fails
        // as NETWORK_UNAVAILABLE and each sync round is skipped.
        String base = System.getProperty("xianzhi.backend");
        if (base == null || base.isEmpty()) {
            base = System.getenv("XIANZHI_BACKEND");
        }
        if (base == null || base.isEmpty()) {
            throw new IOException("no IM server: xianzhi.backend is not set");
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return JSON.parseObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** One user's local messages. */
    private static class Store {
        final Map<String, Chat> chats = new LinkedHashMap<>();
        final Set<Integer> ids = new HashSet<>();
        /** The highest message id synced from the server. */
        int lastId;

        static String key(Conversation.ConversationType type, String targetId) {
            return type.getName() + "/" + targetId;
        }

        /** Adds the message unless it is known; a message not sent by me counts as unread. */
        boolean add(Message message, String me) {
            if (!ids.add(message.getMessageId())) {
                return false;
            }
            String key = key(message.getConversationType(), message.getTargetId());
            Chat chat = chats.get(key);
            if (chat == null) {
                chat = new Chat(message.getConversationType(), message.getTargetId());
                chats.put(key, chat);
            }
            int at = chat.messages.size();
            while (at > 0 && chat.messages.get(at - 1).getMessageId() > message.getMessageId()) {
                at--;
            }
            chat.messages.add(at, message);
            if (!me.equals(message.getSenderUserId())) {
                chat.unread++;
            }
            return true;
        }
    }

    private static class Chat {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Chat(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }
}

/**
 * Stand-in for RongCloud IMKit's ConversationFragment (not served): one conversation — its
 * messages (text, or a short label for other kinds; the user's own on the right) and, for a
 * private chat, an input with a "发送" button that sends a TextMessage to the target. The
 * conversation comes from the URI (set, or else the activity's intent data)
 * rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=..&amp;title=..; while shown,
 * its messages count as read.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.plugin.location.IUserInfoProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationFragment extends Fragment implements IUserInfoProvider {
    private Uri uri;
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private final Runnable refresher = this::refresh;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getTargetId() {
        Uri u = uri();
        return u == null || u.isOpaque() ? null : u.getQueryParameter("targetId");
    }

    /** The user's cached info; else one named by the URI's title (for the target) or by the id. */
    @Override
    public void getUserInfo(String userId, UserInfoCallback callback) {
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        if (info == null) {
            String title = userId != null && userId.equals(getTargetId()) ? uri().getQueryParameter("title") : null;
            info = new UserInfo(userId, title != null ? title : userId, null);
        }
        callback.onGotUserInfo(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setStackFromBottom(true);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        input.setHint("请输入消息");
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.length() > 0) {
                input.setText("");
                send(text);
            }
        });
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only private conversations get an input bar in this stub; the IMKit fragment also gives
        // group and other conversation types an input area, with voice, emoji and plugin
        // extensions that this plain text field and button lack.
        inputBar.setVisibility(type() == Conversation.ConversationType.PRIVATE ? View.VISIBLE : View.GONE);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RongIM.getInstance().addConversationObserver(refresher);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().removeConversationObserver(refresher);
        adapter = null;
        super.onDestroyView();
    }

    private void send(String text) {
        Message message = Message.obtain(getTargetId(), type(), TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST
                            ? "消息已发出，但被对方拒收" : "发送失败：" + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Reloads the messages and marks them read. */
    private void refresh() {
        final String targetId = getTargetId();
        if (adapter == null || targetId == null) {
            return;
        }
        RongIM.getInstance().getHistoryMessages(type(), targetId, -1, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> newestFirst) {
                messages.clear();
                messages.addAll(newestFirst);
                Collections.reverse(messages);
                adapter.notifyDataSetChanged();
                RongIM.getInstance().clearMessagesUnreadStatus(type(), targetId, null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private Uri uri() {
        return uri != null ? uri : getActivity() != null ? getActivity().getIntent().getData() : null;
    }

    private Conversation.ConversationType type() {
        Uri u = uri();
        String name = u == null ? null : u.getLastPathSegment();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a bare TextView holding the content text, aligned right or left, unlike
            // IMKit, which draws messages through its message providers with bubbles and
            // portraits.
            TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            Message message = getItem(position);
            boolean mine = !message.getSenderUserId().equals(message.getTargetId());
            row.setGravity(mine ? Gravity.END : Gravity.START);
            row.setText(UIConversation.contentText(message.getContent()));
            return row;
        }
    }
}

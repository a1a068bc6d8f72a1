/**
 * Stand-in for RongCloud IMKit's ConversationListAdapter (not served): the conversation list rows.
 * newView inflates the app's layout "rc_item_conversation"; bindView fills its views rc_left
 * (portrait), rc_conversation_title, rc_conversation_content and rc_conversation_time, all looked
 * up by name.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        items.clear();
    }

    public void addCollection(Collection<UIConversation> conversations) {
        items.addAll(conversations);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        int layout = context.getResources().getIdentifier("rc_item_conversation", "layout", context.getPackageName());
        return LayoutInflater.from(context).inflate(layout, group, false);
    }

    protected void bindView(View v, int position, UIConversation data) {
        AsyncImageView portrait = (AsyncImageView) find(v, "rc_left");
        if (portrait != null) {
            portrait.setAvatar(data.getIconUrl() != null ? data.getIconUrl().toString() : null, 0);
        }
        TextView title = (TextView) find(v, "rc_conversation_title");
        if (title != null) {
            title.setText(data.getUIConversationTitle());
        }
        TextView content = (TextView) find(v, "rc_conversation_content");
        if (content != null) {
            content.setText(UIConversation.contentText(data.getMessageContent()));
        }
        TextView time = (TextView) find(v, "rc_conversation_time");
        if (time != null) {
            long sent = data.getUIConversationTime();
            time.setText(new SimpleDateFormat(DateUtils.isToday(sent) ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(sent)));
        }
    }

    private static View find(View v, String name) {
        Context context = v.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : v.findViewById(id);
    }
}

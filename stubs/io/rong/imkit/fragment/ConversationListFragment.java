/**
 * Stand-in for RongCloud IMKit's ConversationListFragment (not served): lists the signed-in user's
 * conversations through a ConversationListAdapter, refreshed whenever they change. The URI (set,
 * or else the activity's intent data) chooses the types by query parameters named after them
 * (e.g. private=true&amp;system=true; none: every type). A row opens
 * rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=..&amp;title=..
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private Uri uri;
    private final Runnable refresher = this::refresh;

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new ConversationListAdapter(inflater.getContext());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation conversation = adapter.getItem(position);
            RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                    conversation.getConversationTargetId(), conversation.getUIConversationTitle());
        });
        RongIM.getInstance().addConversationObserver(refresher);
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().removeConversationObserver(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    if (shows(conversation.getConversationType())) {
                        rows.add(UIConversation.obtain(conversation, RongIM.getInstance().getUserInfo(conversation.getTargetId())));
                    }
                }
                adapter.clear();
                adapter.addCollection(rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private boolean shows(Conversation.ConversationType type) {
        Uri u = uri != null ? uri : getActivity() != null ? getActivity().getIntent().getData() : null;
        if (u == null || u.isOpaque()) {
            return true;
        }
        boolean any = false;
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            any |= u.getQueryParameter(t.getName()) != null;
        }
        // A type's parameter counts whatever its value, so private=false still includes private
        // chats and nothing is aggregated, unlike IMKit, where true folds that type into one
        // aggregated row and false lists its conversations separately.
        return !any || u.getQueryParameter(type.getName()) != null;
    }
}

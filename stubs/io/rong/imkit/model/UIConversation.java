/**
 * Stand-in for RongCloud IMKit's UIConversation (not served): a row of the conversation list — the
 * conversation plus the target's name and portrait as far as the kit knows them.
 */
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private Uri iconUrl;
    private MessageContent messageContent;
    private int unReadMessageCount;
    private long uiConversationTime;

    /** target may be null when the target user's info is not known. */
    public static UIConversation obtain(Conversation conversation, UserInfo target) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.conversationTargetId = conversation.getTargetId();
        ui.uiConversationTitle = target != null && target.getName() != null ? target.getName() : conversation.getTargetId();
        ui.iconUrl = target != null ? target.getPortraitUri() : null;
        ui.messageContent = conversation.getLatestMessage();
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.uiConversationTime = conversation.getSentTime();
        return ui;
    }

    /** What a list shows for a message: its text, or a short label for other kinds. */
    public static String contentText(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof LocationMessage) {
            return "[位置]";
        } else if (content instanceof RichContentMessage) {
            return "[图文]";
        }
        return "";
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    /** The target's name, or its id while the name is not known. */
    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    /** The target's portrait, or null. */
    public Uri getIconUrl() {
        return iconUrl;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }
}

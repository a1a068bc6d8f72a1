/*
 * Extends the IM kit's conversation list adapter, letting the base class bind each row and then
 * restyling it. For private chats it reads the extra string of the latest message, parses it as
 * JSON into RYSendInfo and shows that goods picture. It also switches which avatar view is shown.
 * It replaces the unread badge with its own icon and a count capped at "9+".
 */
package com.lorvorix.xianzhi.adapter.rongyun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.util.NetImageLoader;

import indi.shengl.util.BaseCommon;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 重写ConversationListAdapter，并绑定数据到View上。
 */
public class MyAdapter extends ConversationListAdapter {


    private String Tag = "MyAdapter";

    public MyAdapter(Context context) {

        super(context);

    }


    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);

    }


    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // The base binding runs first so that every change below overrides what it set.
        super.bindView(v, position, data);
        AsyncImageView imageView = (AsyncImageView) v.findViewById(R.id.rc_mine);
        AsyncImageView rc_left = (AsyncImageView) v.findViewById(R.id.rc_left);

        ImageView mine_rc_unread_message_icon = (ImageView)v.findViewById(R.id.mine_rc_unread_message_icon);
        TextView mine_rc_unread_message = (TextView)v.findViewById(R.id.mine_rc_unread_message);
        AsyncImageView goods_icon = (AsyncImageView) v.findViewById(R.id.goods_icon);
        // Hidden on every bind because rows are recycled; only a private chat whose message
        // carries a non-empty extra shows it again.
        goods_icon.setVisibility(View.GONE);


        if (data.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {

            MessageContent messageContent = data.getMessageContent();

            // Each branch casts to its concrete message class to read getExtra(); message types
            // not listed here leave the goods icon hidden.
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                String extra = textMessage.getExtra();

             setGoodIcon(goods_icon, extra );

            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;
                String extra = imageMessage.getExtra();
                setGoodIcon(goods_icon, extra );
            } else if (messageContent instanceof VoiceMessage) {


                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                String extra = voiceMessage.getExtra();
                setGoodIcon(goods_icon, extra );

            } else if (messageContent instanceof RichContentMessage) {

                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                String extra = richContentMessage.getExtra();
                setGoodIcon(goods_icon, extra );

            } else if (messageContent instanceof LocationMessage) {


                LocationMessage locationMessage = (LocationMessage) messageContent;
                String extra = locationMessage.getExtra();
                setGoodIcon(goods_icon, extra );

            }




            // Private chats show only the left avatar, set here to the default head and possibly
            // replaced by the icon URL at the end.
            imageView.setVisibility(View.GONE);


            rc_left.setVisibility(View.VISIBLE);
            rc_left.setAvatar(null, R.mipmap.defalt_head);
        }

        if (data.getUnReadMessageCount() > 0) {
            mine_rc_unread_message_icon.setVisibility(View.VISIBLE);
            mine_rc_unread_message_icon.setImageResource(R.mipmap.red_point_3x);
            mine_rc_unread_message.setVisibility(View.VISIBLE);
            // Counts above 9 are capped, e.g. 12 shows "9+" while 5 shows "5".
            if ((data.getUnReadMessageCount() > 9)) {
                mine_rc_unread_message.setText("9+");
            } else {
                mine_rc_unread_message.setText(data.getUnReadMessageCount()+"");
            }
        } else {
            // The icon is reset before hiding so a recycled row does not keep the red-dot image.
            mine_rc_unread_message_icon.setImageResource(R.drawable.rc_unread_remind_without_count);
            mine_rc_unread_message_icon.setVisibility(View.GONE);
            mine_rc_unread_message.setVisibility(View.GONE);
        }


        // This runs after the private-chat branch, so it keeps the right-hand avatar hidden for
        // private chats and shows it for every other conversation type.
        imageView.setVisibility(data.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                ? View.GONE : View.VISIBLE);
        // Both avatar views get the URL with the default head as fallback; which one is visible
        // was already decided above.
        if (data.getIconUrl() != null) {
            rc_left.setAvatar(data.getIconUrl().toString(), R.mipmap.defalt_head);
            imageView.setAvatar(data.getIconUrl().toString(), R.mipmap.defalt_head);
        }
    }

    //设置商品图片
    private void setGoodIcon(AsyncImageView goods_icon,String extra ){

        // An empty extra means there is no goods payload, so the icon stays hidden.
        if(BaseCommon.empty(extra) ){

            goods_icon.setVisibility(View.GONE);

        } else {


            // Every "////" is removed before parsing; malformed JSON makes fastjson throw, and the
            // exception propagates out of bindView.
            RYSendInfo rySendInfo = JSON.parseObject(extra.replace("////", ""), RYSendInfo.class);

            goods_icon.setVisibility(View.VISIBLE);

            NetImageLoader.LoadImagePic(rySendInfo.picUrl, goods_icon, false);
        }

    }


}

/*
 * Hosts the conversation list layout and installs a RongIM send listener that writes the static
 * goodsExtra string into the extra of outgoing text, image, voice and rich messages. goodsExtra
 * starts empty and is changed only by the goodsExtra method, which copies the extra of one history
 * message from conversation "10001". The receive listener helper returns false for every message
 * it gets.
 */
package com.lorvorix.xianzhi.activity.rongyun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.RongYuanGoodExtra;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

public class ConversationListActivity extends FragmentActivity {

    RongYuanGoodExtra rongYuanGoodExtra;
    /**
     * Separate from ConversationActivity's field of the same name; it stays empty until
     * goodsExtra() has received at least one message.
     */
    static String goodsExtra="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongyun_conversationlist);

        // Installed on the shared RongIM instance each time the list screen is created.
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());

    }

    private void goodsExtra(){
        // Requests a single private message of conversation "10001"; an empty result or an error
        // leaves goodsExtra unchanged.
        RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "10001", -1, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> message) {
                if (message.size()>0){

                    Message msg=message.get(0);
                    // Reads the Message's own extra, not the content extra that onSend writes.
                    goodsExtra=msg.getExtra();

                }

            }
            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });

    }
    private void setReceiveMessageListener(){
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                return false;
            }
        });
    }

    /**
     * 消息发送的监听器的实现。
     */
    private static class MySendMessageListener implements RongIM.OnSendMessageListener {

        /**
         * 消息发送前的监听器处理接口。
         *
         * @param message 发送消息的封装。
         * @return 处理后的消息封装体。
         */
        @Override
        public Message onSend(Message message) {


            // Every outgoing text, image, voice or rich message gets the same goodsExtra; other
            // types are sent unchanged.
            MessageContent messageContent= message.getContent();
            if (messageContent instanceof TextMessage){//文本消息
                TextMessage textMessage=(TextMessage)messageContent;
                textMessage.setExtra(goodsExtra);
            }else if (messageContent instanceof ImageMessage){//图片消息
                ImageMessage imageMessage=(ImageMessage)messageContent;
                imageMessage.setExtra(goodsExtra);
            }else if (messageContent instanceof VoiceMessage){//语音消息
                VoiceMessage voiceMessage =(VoiceMessage)messageContent;
                voiceMessage.setExtra(goodsExtra);
            }else if (messageContent instanceof RichContentMessage){//图文消息
                RichContentMessage richContentMessage =(RichContentMessage)messageContent;
                richContentMessage.setExtra(goodsExtra);
            }
            return message;
        }
        /**
         * 消息在UI展示后执行/自己的消息发出后执行,无论成功或失败。
         *
         * @param message 已发送的消息内容。
         * @param sentMessageErrorCode  发送消息失败的错误码，消息发送成功 sentMessageErrorCode 的值为 null。
         * @return true 表示走自己的处理方式。
         * false 表示走融云默认的处理方式。
         */
        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {

            // Returning false leaves RongIM's default handling in place.
            return false;
        }
    }
}

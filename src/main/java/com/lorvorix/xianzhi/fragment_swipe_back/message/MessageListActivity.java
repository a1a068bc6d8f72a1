/*
 * Posts a MessageTypeEvenBus carrying type 0 on the default EventBus, then finishes at once
 * without ever setting a content view.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvorix.xianzhi.update_view.eventbus.MessageTypeEvenBus;

import org.greenrobot.eventbus.EventBus;

/**
 * 发出消息类型事件后立即关闭
 *
 */

public class MessageListActivity extends AppCompatActivity {
    int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        EventBus.getDefault().post(new MessageTypeEvenBus(type));
        finish();
    }
}

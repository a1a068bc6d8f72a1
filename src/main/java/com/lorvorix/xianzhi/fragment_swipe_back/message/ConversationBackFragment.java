/*
 * Hosts a RongIM private chat inside a swipe-back page, with a goods banner above it. onCreate
 * reads the conversation URI string and target id that newInstance stored. onCreateView binds the
 * views and schedules the library's ConversationFragment to be added as a child 200 ms later. The
 * banner's goods info comes from rySendInfo when its title is set, and otherwise from the extra of
 * the latest message. A send listener writes that info as JSON into the extra of outgoing
 * messages, and the toolbar's right icon opens a popup for blocking, complaining or unblocking.
 * onDestroy cancels the pending setup and clears the send listener.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.message;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ComplainBackFragment;
import com.lorvorix.xianzhi.popupWindow.ChatPopupWindow;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.MessageUserEvenBus;
import com.lorvorix.xianzhi.util.NetImageLoader;
import com.lorvorix.xianzhi.widget.SelectableRoundedImageView;

import indi.shengl.util.BaseCommon;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.location.IUserInfoProvider;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天fragment
 */

public class ConversationBackFragment extends BaseBackFragment {

    /**
     * Created on the first tap of the right icon and reused afterwards, so its click listener is
     * wired only once per fragment.
     */
    ChatPopupWindow chatPopupWindow;

    SelectableRoundedImageView ivGoodsIcon;
    TextView tvGoodsContent;
    //商品已删除提示
    TextView tv_goods_dele_notice;
    RelativeLayout rl_container;
    TextView btnShare;
    RelativeLayout rlGoodsinfoContainer;

    /**
     * URI string handed to ConversationFragment.setUri; it stays "" when the fragment has no
     * arguments.
     */
    String parsePath = "";
    /**
     * JSON last written into outgoing extras; onSend reuses it when the current goods info has no
     * title.
     */
    String goodsExtra = "";
    /**
     * The other user's id, used for the latest-message query, block and unblock, the complaint
     * page and the MessageUserEvenBus event.
     */
    String mTargetId = "";

    /**
     * Goods info of this chat only, so a later chat with someone else starts without it; it is
     * replaced whenever a received message carries goods extra.
     */
    public RYSendInfo rySendInfo = new RYSendInfo();

    /**
     * Stays null until the delayed runnable runs; the null check there adds the child chat at most
     * once per instance.
     */
    private ConversationFragment fragment;
    private FragmentManager manager;
    private FragmentTransaction transaction;

    /**
     * Bound to the looper of the thread that builds the fragment; onDestroy removes all its
     * pending work so the delayed child setup cannot run after teardown.
     */
    private Handler handler = new Handler();

    /**
     * Both values travel in the arguments Bundle so they survive re-creation; onCreate reads them
     * back under the same keys.
     */
    public static ConversationBackFragment newInstance(String parsePath,String mTargetId) {
        Bundle args = new Bundle();
        args.putString("parsePath",parsePath);
        args.putString("mTargetId",mTargetId);
        ConversationBackFragment fragment = new ConversationBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three string fields keep their initial values.
        Bundle args = getArguments();
        if (args != null) {
            parsePath = args.getString("parsePath");
            mTargetId = args.getString("mTargetId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned before the conversation exists, because initFragment only posts the
        // child setup for later.
        View view = inflater.inflate(R.layout.fragment_back_conversation, container, false);
        initToolbarNav(view);
        initGoodsView(view);
        initFragment(savedInstanceState);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted on every activity creation, carrying the id of the chat being opened.
        EventBus.getDefault().post(new MessageUserEvenBus(mTargetId));
    }

    private void initGoodsView(View view) {
        ivGoodsIcon = (SelectableRoundedImageView)view.findViewById(R.id.iv_goods_icon);
        tvGoodsContent = (TextView)view.findViewById(R.id.tv_goods_content);
        btnShare = (TextView)view.findViewById(R.id.btn_share);
        rlGoodsinfoContainer = (RelativeLayout)view.findViewById(R.id.rl_goodsinfo_container);
        rl_container = (RelativeLayout)view.findViewById(R.id.rl_container);
        tv_goods_dele_notice = (TextView)view.findViewById(R.id.tv_goods_dele_notice);
        // The right toolbar icon becomes the more-actions button; initListener wires its click to
        // the popup.
        iv_right.setImageResource(R.mipmap.toolbar_right);
        iv_right.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        //更多操作按钮
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindow();
            }
        });
    }

    //加载融云聊天界面
    public void initFragment(Bundle savedInstanceState){
        /**
         * 先通过getChildFragmentManager()获取FragmentManager，
         * 因为Fragment有些情况下需要嵌套，来保证Fragment在正确的FragmentManager中操作。
         */
        manager = getChildFragmentManager();
        // The runnable runs 200 ms after view creation on the handler's looper. If the page is
        // destroyed first, onDestroy drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment == null) {
                    fragment = new ConversationFragment();
                    // setUri is called before the transaction so the library fragment knows which
                    // conversation to show when it is attached.
                    Uri uri = Uri.parse(parsePath);
                    fragment.setUri(uri);
                    transaction = manager.beginTransaction();
                    // The child goes into R.id.conversation through the child manager, tagged with
                    // the class's simple name.
                    transaction.add(R.id.conversation, fragment, ConversationFragment.class.getSimpleName());
                    transaction.commit();
                    //先判断是否包含联系人的昵称和头像
                    fragment.getUserInfo(fragment.getTargetId(), new IUserInfoProvider.UserInfoCallback() {
                        @Override
                        public void onGotUserInfo(UserInfo userInfo) {
                            setTitle(userInfo.getName());
                        }
                    });

                    // An empty title means no goods info is known yet, so it is recovered
                    // from the latest message's extra; otherwise the cached info is shown
                    // directly.
                    if(rySendInfo.title.length() == 0) {
                        getLatestMessages();
                    }else{
                        initGoodsInfoFromLocal(rySendInfo);
                    }

                    // Registered on the global RongIM instance, so it also affects messages sent
                    // from elsewhere until it is replaced or this chat is destroyed.
                    RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
                }
            }
        },200);
    }

    //获取最新的一条消息
    private void getLatestMessages(){
        // Asks for only 1 message, the newest in the PRIVATE conversation with mTargetId, so only
        // that message's extra decides the banner.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, mTargetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // An empty history changes nothing, so the banner keeps its layout visibility.
                if(messages.size() != 0) {
                    MessageContent messageContent = messages.get(0).getContent();
                    if (messageContent instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) messageContent;
                        String extra = textMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    } else if (messageContent instanceof ImageMessage) {
                        ImageMessage imageMessage = (ImageMessage) messageContent;
                        String extra = imageMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    } else if (messageContent instanceof VoiceMessage) {
                        VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                        String extra = voiceMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    } else if (messageContent instanceof RichContentMessage) {
                        RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                        String extra = richContentMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    } else if (messageContent instanceof LocationMessage) {
                        LocationMessage locationMessage = (LocationMessage) messageContent;
                        String extra = locationMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    } else {
                        // Any other content type hides the banner.
                        rlGoodsinfoContainer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed query hides the banner, as an empty extra does.
                rlGoodsinfoContainer.setVisibility(View.GONE);
            }
        });
    }

    //检查消息是否带有商品信息
    private void checkShouldShowGoodsInfo(String extra){
        // A non-empty extra is parsed by fastjson into RYSendInfo.
        if(!BaseCommon.empty(extra)) {
            // Overwrites this chat's goods info, so later sends attach it.
            rySendInfo = JSON.parseObject(extra, RYSendInfo.class);
            initGoodsInfoFromLocal(rySendInfo);
        }else{
            rlGoodsinfoContainer.setVisibility(View.GONE);
        }
    }

    //展示商品信息
    private void initGoodsInfoFromLocal(final RYSendInfo rySendInfo){
        rlGoodsinfoContainer.setVisibility(View.VISIBLE);
        if(!BaseCommon.empty(rySendInfo.picUrl)) {
            // Every "////" in the URL is removed before loading; for example, "a////b" becomes
            // "ab".
            NetImageLoader.LoadImagePic(rySendInfo.picUrl.replace("////", ""),ivGoodsIcon,false);
        }else{
            ivGoodsIcon.setImageResource(R.mipmap.defalt_head);
        }
        // Disabled, so the button only acts as a status label: status 0 shows "待分享" and any other
        // value shows "已送出".
        btnShare.setEnabled(false);
        btnShare.setText(rySendInfo.status == 0  ? "待分享" : "已送出");
        tvGoodsContent.setText(rySendInfo.title);
        rlGoodsinfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the banner posts the goods' shareId on the default EventBus.
                EventBus.getDefault().post(new GoodsEvenBus(rySendInfo.shareId));
            }
        });
    }


    //发送消息的时候，拦截消息，添加要发送商品的信息
    private class MySendMessageListener implements RongIM.OnSendMessageListener{

        @Override
        public Message onSend(Message message) {
            MessageContent messageContent = message.getContent();
            // Without goods info (null or no title), goodsExtra keeps the previous value, or "" if
            // nothing was ever set.
            if(rySendInfo != null && !BaseCommon.empty(rySendInfo.title)){//先把该商品的详细信息添加到extra字段中
                goodsExtra = JSONObject.toJSONString(rySendInfo);
            }
            // Only text, image, voice and rich messages get the extra; other content is passed on
            // unchanged.
            if(messageContent instanceof TextMessage){
                TextMessage textMessage = (TextMessage) messageContent;
                textMessage.setExtra(goodsExtra);
            }else if(messageContent instanceof ImageMessage){
                ImageMessage imageMessage = (ImageMessage) messageContent;
                imageMessage.setExtra(goodsExtra);
            }else if(messageContent instanceof VoiceMessage){
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                voiceMessage.setExtra(goodsExtra);
            }else if(messageContent instanceof RichContentMessage){
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                richContentMessage.setExtra(goodsExtra);
            }
            // The same Message object is returned with its content changed in place, so the send
            // goes on carrying the extra.
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            // Returns false for every outcome, error codes included, and takes no other action.
            return false;
        }
    }

    //更多操作弹窗
    private void PopupWindow(){
        // Built only once; later taps only show the existing popup again.
        if(chatPopupWindow == null) {
            chatPopupWindow = new ChatPopupWindow(_mActivity, mTargetId);
            chatPopupWindow.setCycleContext(this);
            chatPopupWindow.setOnClickListener(new ChatPopupWindow.OnClickListener() {
                @Override
                public void onClick(int type) {
                    // The popup reports a type code: 1 asks to confirm a block, 2 opens the
                    // complaint page, 3 removes the block, and any other value is ignored.
                    switch (type) {
                        case 1:
                            //确认后屏蔽对方，后续发出的消息不能再接收到
                            AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
                            builder.setMessage("屏蔽后将无法收到对方发送的消息");
                            builder.setTitle("确定屏蔽对方？");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is closed before the asynchronous block call; the
                                    // result arrives later in the callback.
                                    dialog.dismiss();
                                    // A failed block is told to the user; a success shows nothing.
                                    RongIM.getInstance().addToBlacklist(mTargetId, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            BaseCommon.tip(_mActivity, "屏蔽失败");
                                        }
                                    });
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            break;
                        case 2:
                            //点击后跳转到投诉页面
                            start(ComplainBackFragment.newInstance(2, mTargetId));
                            break;
                        case 3:
                            //点击后解除拉黑
                            RongIM.getInstance().removeFromBlacklist(mTargetId, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    BaseCommon.tip(_mActivity, "解除屏蔽失败");
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // The popup is anchored to btnShare in the goods banner, not to the toolbar icon that
        // opens it.
        chatPopupWindow.showPop(btnShare);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every callback and message on this handler, including the pending
        // child setup.
        handler.removeCallbacksAndMessages(null);
        // Clears the global send listener, so messages sent after this chat closes get no goods
        // extra from it.
        RongIM.getInstance().setSendMessageListener(null);
    }
}

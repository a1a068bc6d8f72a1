/*
 * Shows a private chat with a goods card above it, using the ConversationFragment from the layout
 * to get the other party's id. Ids named systemType1 to systemType4 are forwarded through the
 * EventBus instead of being shown. For a real chat, onCreate wires the toolbar and menu. initData
 * then asks the server for both users' profiles to refresh RongIM's user cache. After a short
 * delay it sets the title and fills the goods card, either from the static rySendInfo or from the
 * extra of the newest stored message. The static rySendInfo is shared by every instance and by
 * MySendMessageListener, which writes it as JSON into the extra of outgoing text, image, voice and
 * rich messages, so the goods shown here travel with the chat.
 */
package com.lorvorix.xianzhi.activity.rongyun;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.MyApplication;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.CenterActivity;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.popupWindow.ChatPopupWindow;
import com.lorvorix.xianzhi.update_view.eventbus.MessageTypeEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;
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
 * <br>打开私聊会话界面。
 * <br>承载 ConversationFragment ，加上标题栏。
 */
public class ConversationActivity extends FragmentActivity implements HttpCycleContext {

    ImageView iv_back,iv_right;
    TextView tv_toolbar_title,btnShare,tv_goods_dele_notice;
    ConversationFragment conversationFragment;
    SelectableRoundedImageView ivGoodsIcon;
    ChatPopupWindow chatPopupWindow;
    RelativeLayout rlGoodsinfoContainer,rl_container;
    TextView tvGoodsContent;
    /**
     * Static, so it outlives any one activity and is read by the static MySendMessageListener when
     * a message is sent; initData treats a non-null empty title as "no goods passed in" and
     * rebuilds the card from history.
     */
    public static RYSendInfo rySendInfo =new RYSendInfo();
    /**
     * Id of the other party, read from the fragment in onCreate; it stays empty until then, and
     * every RongIM call and server request below uses it.
     */
    String mTargetId="";
    /**
     * Last JSON written by onSend; when rySendInfo is null it keeps its previous value, so that
     * value is attached again.
     */
    static String goodsExtra="";
    /**
     * Runs the delayed setup in initData; its pending work is removed and the field set to null in
     * onDestroy.
     */
    private Handler handler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongyun_conversation);
        initHeadView();
        initGoodsView();
        initListener();

        // The fragment is declared in the layout, so it can be found only after setContentView has
        // run.
        conversationFragment=(ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);
        mTargetId=conversationFragment.getTargetId();
        // The systemTypeN ids are not real chats: the matching number 1 to 4 is posted on the
        // EventBus and the screen closes; initData runs only for the other ids.
        if ("systemType1".equals(mTargetId)){
            EventBus.getDefault().post(new MessageTypeEvenBus(1));
            finish();
        }else if ("systemType2".equals(mTargetId)){
            EventBus.getDefault().post(new MessageTypeEvenBus(2));
            finish();
        }else if ("systemType3".equals(mTargetId)){
            EventBus.getDefault().post(new MessageTypeEvenBus(3));
            finish();
        }else if ("systemType4".equals(mTargetId)){
            EventBus.getDefault().post(new MessageTypeEvenBus(4));
            finish();
        }else{
            initData();
        }

    }
    /**
     * Only looks up the toolbar views and shows the menu icon; the title text is filled later by
     * the user info callbacks.
     */
    private void initHeadView(){
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_toolbar_title=(TextView) findViewById(R.id.tv_toolbar_title);
        iv_right=(ImageView)findViewById(R.id.iv_right);
        iv_right.setImageResource(R.mipmap.toolbar_right);
        iv_right.setVisibility(View.VISIBLE);
    }
    private void initGoodsView(){
        ivGoodsIcon=(SelectableRoundedImageView)findViewById(R.id.iv_goods_icon);
        tvGoodsContent=(TextView)findViewById(R.id.tv_goods_content);
        btnShare=(TextView)findViewById(R.id.btn_share);
        rlGoodsinfoContainer=(RelativeLayout) findViewById(R.id.rl_goodsinfo_container);
        rl_container=(RelativeLayout) findViewById(R.id.rl_container);
        tv_goods_dele_notice=(TextView) findViewById(R.id.tv_goods_dele_notice);
    }
    /**
     * Must run after initHeadView, because it uses iv_back and iv_right; back closes the screen
     * and the right icon opens the chat menu.
     */
    private void initListener(){
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow();
            }
        });

    }


    private void initData(){
        // Sends the ids as one comma-separated string, the other party first: for target 42 and
        // own uid 7 it is "42,7".
        getData(mTargetId+","+UserManage.getUserManage(this).userInfo.getUid());
        // Delayed 250 ms so the fragment has had time to set up before its user info and the
        // latest message are queried; a runnable still pending is removed in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                conversationFragment.getUserInfo(conversationFragment.getTargetId(), new IUserInfoProvider.UserInfoCallback() {
                    @Override
                    public void onGotUserInfo(UserInfo userInfo) {
                        tv_toolbar_title.setText(userInfo.getName());
                    }
                });
                // A title that is present but empty makes the newest stored message the source of
                // the goods data; any other value is shown directly.
                if (rySendInfo!=null&&rySendInfo.title!=null&&rySendInfo.title.length()==0){
                    getLatestMessages();
                }else{
                    initGoodsInfoFromLocal(rySendInfo);
                }

                // Installed only after the card is set up, so outgoing messages pick up the
                // rySendInfo chosen here.
                RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
            }
        },250);

    }
    /**
     * Asks RongIM for only the single newest message of this private conversation and takes the
     * goods data from its extra. An empty list leaves the card as it is, while an unknown content
     * type or an error hides it.
     */
    private void getLatestMessages(){
        //获取消息的额外信息
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, mTargetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages.size()!=0){
                    MessageContent messageContent=messages.get(0).getContent();
                    if (messageContent instanceof TextMessage){//文本消息
                        TextMessage textMessage=(TextMessage)messageContent;
                        String extra=textMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    }else if (messageContent instanceof ImageMessage){//图片消息
                        ImageMessage imageMessage=(ImageMessage)messageContent;
                        String extra=imageMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    }else if (messageContent instanceof VoiceMessage){//语音消息
                        VoiceMessage voiceMessage=(VoiceMessage)messageContent;
                        String extra=voiceMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    }else if (messageContent instanceof RichContentMessage){//图文消息
                        RichContentMessage richContentMessage =(RichContentMessage)messageContent;
                        String extra= richContentMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    }else if (messageContent instanceof LocationMessage){//地理位置消息
                        LocationMessage locationMessage=(LocationMessage)messageContent;
                        String extra=locationMessage.getExtra();
                        checkShouldShowGoodsInfo(extra);
                    }else{
                        rlGoodsinfoContainer.setVisibility(View.GONE);
                    }
                }

            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                rlGoodsinfoContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 检查是否应该显示商品信息UI
     * @param extra
     */
    private void checkShouldShowGoodsInfo(String extra){

        // A non-empty extra is parsed as JSON and replaces the static rySendInfo, so later
        // outgoing messages carry the same goods as the card.
        if (!BaseCommon.empty(extra)){

            rySendInfo= JSON.parseObject(extra,RYSendInfo.class);
            initGoodsInfoFromLocal(rySendInfo);

        }else {
            //没有数据关闭  商品信息视图
            rlGoodsinfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 本地数据用于商品详情
     * @param rySendInfo
     */
    private void initGoodsInfoFromLocal(final RYSendInfo rySendInfo){
        // Shows the card and also copies the info to the application-wide rySendInfo before
        // filling the views.
        rlGoodsinfoContainer.setVisibility(View.VISIBLE);
        MyApplication.getAppContext().rySendInfo = rySendInfo;
        if (!BaseCommon.empty(rySendInfo.picUrl)){
            // Each run of four consecutive slashes is removed from the url before loading; an
            // empty url falls back to the default head image.
            NetImageLoader.LoadImagePic(rySendInfo.picUrl.replace("////",""),ivGoodsIcon,false);
        }else {
            ivGoodsIcon.setImageResource(R.mipmap.defalt_head);
        }
        // The button only displays the status, so it is disabled. Status 1 to 4 pick the label,
        // and any other value leaves the button's previous text.
        btnShare.setEnabled(false);
        switch (rySendInfo.status){
            case 1:
                btnShare.setText("待赠送");
                break;
            case 2:
                btnShare.setText("待送出");
                break;
            case 3:
                btnShare.setText("待收取");
                break;
            case 4:
                btnShare.setText("已完成");
                break;
        }
        tvGoodsContent.setText(rySendInfo.title);
        // The click uses the parameter captured when the card was filled, not later changes to the
        // static field. A non-empty shareId opens CenterActivity with form 2 and that id, while an
        // empty one hides the card.
        rlGoodsinfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rySendInfo.shareId.length()>0){
                    Intent intent=new Intent(ConversationActivity.this,CenterActivity.class);
                    intent.putExtra("form",2);
                    intent.putExtra("id",rySendInfo.shareId);
                    startActivity(intent);
                }else{
                    rlGoodsinfoContainer.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 展开菜单
     */
    private void PopupWindow(){
        // The popup is built once and reused on later taps, so its cycle context and listener are
        // set only the first time; it is anchored to btnShare.
        if (chatPopupWindow==null){
            chatPopupWindow=new ChatPopupWindow(this,mTargetId);
            chatPopupWindow.setCycleContext(this);
            //设置监听事件
            chatPopupWindow.setOnClickListener(new ChatPopupWindow.OnClickListener() {
                @Override
                public void onClick(int type) {
                    switch (type){
                        // Blocking first asks for confirmation in a dialog, and only the positive
                        // button adds the other party to the RongIM blacklist.
                        case 1: //屏蔽
                            AlertDialog.Builder builder=new AlertDialog.Builder(ConversationActivity.this);
                            builder.setMessage("屏蔽后将无法收到对方发送的消息");
                            builder.setTitle("确定屏蔽对方？");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    RongIM.getInstance().addToBlacklist(mTargetId, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {

                                        }
                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            break;
                        // Opens CenterActivity with type 2, form 1 and the other party's id as
                        // fromId.
                        case 2: //跳转 CenterActivity
                            Intent intent=new Intent(ConversationActivity.this, CenterActivity.class);
                            intent.putExtra("type",2);
                            intent.putExtra("form",1);
                            intent.putExtra("fromId",mTargetId);
                            startActivity(intent);
                            break;
                        // Unblocking runs at once, with no dialog.
                        case 3: //取消屏蔽
                            RongIM.getInstance().removeFromBlacklist(mTargetId, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }
                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                            break;
                    }
                }
            });
        }
        //显示窗口
        chatPopupWindow.showPop(btnShare);
    }

    /**
     * 根据用户id获取用户信息并刷新融云用户缓存
     * @param ids 逗号分隔的用户id
     */
    private void getData(String ids){
        // Builds the form request with this activity as context and cycle context, and calls
        // md5Sign after the ids part has been added.
        MyRequestParams params =new MyRequestParams(this,this);
        params.addFormDataPart("ids",ids);
        params.md5Sign();
        HttpRequest.post("https://api.sharing-app.example/users/info", params, new MyJsonHttpRequestCallback(this,false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only code 200 updates the cache, turning each entry of data into a RongIM
                // UserInfo from userId, name and faceUrl. An exception stops the loop, and entries
                // handled before it stay cached.
                if (200==jsonObject.getInteger("code")){//请求成功
                    try {
                        JSONArray dataArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<dataArray.size();i++){
                            JSONObject userJSON=dataArray.getJSONObject(i);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userJSON.getString("userId"), userJSON.getString("name"), Uri.parse(userJSON.getString("faceUrl"))));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Runs whether the request succeeded or not, so the title is read again from the
            // fragment once the cache may hold the fresh name.
            @Override public void onFinish() {
                super.onFinish();
                conversationFragment.getUserInfo(conversationFragment.getTargetId(), new IUserInfoProvider.UserInfoCallback() {
                    @Override
                    public void onGotUserInfo(UserInfo userInfo) {
                        tv_toolbar_title.setText(userInfo.getName());
                    }
                });
            }
        });
    }

    /**
     * Returns the key built from this instance's hash code, so each activity instance has its own
     * key.
     */
    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    /**
     * Activity请求唯一key
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed setup if it has not run yet, so it cannot reach the views after
        // destroy; then the handler is dropped.
        handler.removeCallbacksAndMessages(null);
        handler=null;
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


            // Serializes the static rySendInfo at send time, so each message carries whatever
            // goods info the field holds at that moment; other content types are sent without an
            // extra.
            MessageContent messageContent= message.getContent();

            if (rySendInfo!=null){
                goodsExtra= JSONObject.toJSONString(rySendInfo);
            }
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

            // Returning false keeps RongIM's default handling after a send.
            return false;
        }
    }

}

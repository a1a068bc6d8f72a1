/*
 * Hosts the app's main tab pages in a ViewPager tied to an AlphaIndicator, opens the photo picker
 * for publishing, and turns EventBus events posted from elsewhere in the app into page navigation
 * through start(...). It registers with EventBus in onCreate and unregisters in onDestroy, so each
 * @Subscribe method runs on the main thread for the whole life of the fragment. Handlers that
 * touch views, such as viewPager and av_message, expect onCreateView to have set them first. The
 * home-tab refresh state lives in otherTabShown. getData pushes fetched names and avatars into the
 * RongIM user cache so chat screens can show them.
 */
package com.lorvorix.xianzhi.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.ImagePagerActivity;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.adapter.MainFragmentPagerAdapter;
import com.lorvorix.xianzhi.dialog.PublishGoodsDialog;
import com.lorvorix.xianzhi.entity.BannersBean;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ActivityDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ApplyManageGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsCommentDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish.PublishGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.message.ConversationBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.message.MessageBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.LogisticsBlockBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyApplyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyGiveBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyRemoveBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.SeeThanksBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.UserCenterBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.MyCandyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods.DeliverGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.webView.WebViewBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsBean;
import com.lorvorix.xianzhi.update_view.eventbus.AgainPublishEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.CommonEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.ConversationEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsPicEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.LoginNeedEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.MessageTypeEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.MessageUserEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.PublishGoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.RefreshingHomeGoods;
import com.lorvorix.xianzhi.update_view.eventbus.ShareEvent;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.AlphaIndicator;
import indi.shengl.widget.AlphaView.AlphaView;
import indi.shengl.widget.AlphaView.helper.OnTabChangedListner;
import indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    ViewPager viewPager;
    AlphaIndicator alphaIndicator;
    AlphaView av_home, av_activity, av_message, av_mine;
    /**
     * Built over the child fragment manager, so the tab pages belong to this fragment rather than
     * to the activity.
     */
    MainFragmentPagerAdapter mainAdapter;
    ImageView iv_publish;
    /**
     * Replaced by a new dialog on each PublishGoodsEvenBus event, and null until the first one.
     */
    PublishGoodsDialog publishGoodsDialog;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here rather than in onCreateView, so events keep arriving while the
        // view is torn down and rebuilt. It must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // initView must run before initListener, because the listeners are set on the views it
        // looks up.
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mainAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(), _mActivity);
        viewPager.setAdapter(mainAdapter);

        //通过ViewPager绑定
        alphaIndicator = (AlphaIndicator) view.findViewById(R.id.alphaIndicator);
        alphaIndicator.setViewPager(viewPager);

        av_home = (AlphaView) view.findViewById(R.id.av_home);
        av_activity = (AlphaView) view.findViewById(R.id.av_activity);
        av_message = (AlphaView) view.findViewById(R.id.av_message);
        // av_message is kept for RefreshingMessage, which shows or clears its unread dot.
        av_mine = (AlphaView) view.findViewById(R.id.av_mine);
        iv_publish = (ImageView) view.findViewById(R.id.iv_publish);
    }

    private void initListener() {

        // The publish button takes the same path as the C01-01 common event.
        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishGoods();
            }
        });
        alphaIndicator.setOnTabChangedListner(new OnTabChangedListner() {
            @Override
            public void onTabSelected(int tabNum) {
                // Reselecting the home tab after it was already shown posts RefreshingHomeGoods;
                // the first selection after coming from another tab only clears otherTabShown. With
                // otherTabShown false on start, a tap on tab 0 while already there refreshes at once.
                if (tabNum == 0) {
                    if (otherTabShown) {
                        otherTabShown = !otherTabShown;
                    } else {
                        EventBus.getDefault().post(new RefreshingHomeGoods());
                    }
                } else {
                    otherTabShown = true;
                }

            }
        });

    }

    private void publishGoods() {
        // Publishing needs a logged-in user; otherwise the login page opens as SINGLETOP.
        if (userManage.userInfo.getLogin()) {
            // The picker is started from the activity, not the fragment, so its result reaches the
            // activity's onActivityResult under RESULT_PUBLISH_PIC. The extras pass type 1 and
            // maxCount 8.
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("maxCount", 8);
            intent.setClass(_mActivity, PhotoPickerActivity.class);
            _mActivity.startActivityForResult(intent, MainActivity.RESULT_PUBLISH_PIC);
        } else {
            start(LoginBackFragment.newInstance(), SINGLETOP);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserCenterEvenBus eventBuse) {
        if (userManage.userInfo.getLogin()) {
            start(UserCenterBackFragment.newInstance(eventBuse.getId()));
        } else {
            start(LoginBackFragment.newInstance());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(GoodsEvenBus eventBuse) {
        start(GoodsDetailsBackFragment.newInstance(eventBuse.getId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(BannersBean bannersBean) {
        if ("WEB".equals(bannersBean.getOp())) {
            start(WebViewBackFragment.newInstance(bannersBean.getWebUrl()));
        } else {
            start(ActivityDetailsBackFragment.newInstance(bannersBean.getOpDetail()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(LoginNeedEvenBus eventBuse) {
        // Login opens as SINGLETOP, and a tip is shown after it.
        start(LoginBackFragment.newInstance(), SINGLETOP);
        BaseCommon.tip(_mActivity, "注册/登录后可享受更多服务");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPic(GoodsPicEvenBus goodsPicEvenBus) {
        //预览图片
        ImagePagerActivity.startImagePagerActivity(_mActivity, goodsPicEvenBus.getPics(), goodsPicEvenBus.getPosition());
    }

    /**
     * This is a boxed Boolean that starts false; only the tab listener in initListener reads or
     * writes it.
     */
    Boolean otherTabShown = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CommonStartFragment(CommonEvenBus common) {
        if ("B01".equals(common.getOp())) {              //返回首页
            // Switches the pager back to the home page in place instead of starting a new
            // fragment.
            viewPager.setCurrentItem(0);
        } else if ("B01-01".equals(common.getOp())) {    //派发红包
            start(WebViewBackFragment.newInstance(""));
        } else if ("B02-01".equals(common.getOp())) {      //活动详情
            start(ActivityDetailsBackFragment.newInstance(common.getId()));
        } else if ("C01-01".equals(common.getOp())) {      //发布物品
            publishGoods();
        } else if ("C02".equals(common.getOp())) {      //物品详情
            start(GoodsDetailsBackFragment.newInstance(common.getGoodsId()));
        } else if ("C02-02".equals(common.getOp())) {      //物品评论
            start(GoodsCommentDetailsBackFragment.newInstance(new ApiGoodsCommentsBean(), ""));
        } else if ("D01-05".equals(common.getOp())) {      //分享注册
        } else if ("E03".equals(common.getOp())) {      //我的糖果
            start(MyCandyBackFragment.newInstance());
        } else if ("E04".equals(common.getOp())) {      //我发布的
            start(MyGiveBackFragment.newInstance());
        } else if ("E04-01".equals(common.getOp())) {      //交易中
            start(MyRemoveBackFragment.newInstance());
        } else if ("E04-02".equals(common.getOp())) {      //管理申请
            start(ApplyManageGoodsBackFragment.newInstance(common.getGoodsId()));
        } else if ("E04-02-01".equals(common.getOp())) {      //管理申请   发货
            start(DeliverGoodsBackFragment.newInstance(common.getGoodsId(), ""));
        } else if ("E04-03".equals(common.getOp())) {      //心意
            start(SeeThanksBackFragment.newInstance(common.getGoodsId()));
        } else if ("E05".equals(common.getOp())) {      //我的申请
            start(MyApplyBackFragment.newInstance());
        } else if ("E08".equals(common.getOp())) {      //心意
        } else if ("E05-02".equals(common.getOp())) {      //我的物流
            start(LogisticsBlockBackFragment.newInstance(common.getGoodsId()));
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Publish(AgainPublishEvenBus     agPublishEvenBus) {
        // The publish page opens prefilled with the event's title, description, pictures and from
        // value.
        start(PublishGoodsBackFragment.newInstance(agPublishEvenBus.getTitle(), agPublishEvenBus.getDescription(), agPublishEvenBus.getPics(), agPublishEvenBus.getFrom()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageTyp(MessageTypeEvenBus eventBuse) {
        start(MessageBackFragment.newInstance(eventBuse.getType()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Conversation(ConversationEvenBus eventBuse) {
        start(ConversationBackFragment.newInstance(eventBuse.getParsePath(), eventBuse.getmTargetId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPublishGoodsDialog(PublishGoodsEvenBus publishGoods) {
        // A new dialog is made for each event and loaded with the event's share title, summary,
        // target URL and image before it is shown.
        publishGoodsDialog = new PublishGoodsDialog(_mActivity);
        publishGoodsDialog.share_view.ShareData(_mActivity, publishGoods.getShareTitle(), publishGoods.getShareSummary(), publishGoods.getShareTargetUrl(), publishGoods.getShareImageUrl());
        if (!publishGoodsDialog.isShowing()) {
            publishGoodsDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshingMessage(ShareEvent shareEvent) {
        // Only unread-count change events matter here. A count above 0 shows the dot on the
        // message tab, and 0 or less clears it.
        if (shareEvent.event_type == ShareEvent.EVENT_TYPE_UN_READ_MSG_CHANGED) {
            if (shareEvent.unReadNum > 0) {
                av_message.showPoint();
            } else {
                av_message.removeShow();
            }
        }
    }

    /**
     * Posts ids, a comma-separated list, as a signed form to the users endpoint. On code 200 it
     * caches each returned user in RongIM so chat views can show the name and avatar.
     */
    private void getData(String ids) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("ids", ids);
        params.md5Sign();
        HttpRequest.post("https://api.sharing.example/users/info", params, new MyJsonHttpRequestCallback(_mActivity, false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {
                    try {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject json = dataArray.getJSONObject(i);
                            // Each entry is expected to carry userId, name and faceUrl; one without
                            // faceUrl is cached without a picture. Any other failure on one entry
                            // goes to the catch below and stops the rest of the loop.
                            String faceUrl = json.getString("faceUrl");
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(json.getString("userId"), json.getString("name"), faceUrl == null ? null : Uri.parse(faceUrl)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageUser(MessageUserEvenBus user) {
        // Requests the event's user together with the current user; for example, userId "17" and
        // uid 5 give ids "17,5".
        getData(user.getUserId() + "," + userManage.userInfo.getUid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus drops its reference when the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


}

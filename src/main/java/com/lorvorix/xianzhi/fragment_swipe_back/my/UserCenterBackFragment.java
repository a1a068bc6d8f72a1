/*
 * Shows a user's profile screen: a header with avatar, name, gender, counts and signature, a
 * sticky row of three goods tabs, and a ViewPager of goods pages built for the same user id. The
 * id arrives through newInstance's arguments. onActivityCreated loads the profile over HTTP unless
 * a loaded UserInfoBean is still held, and initData copies that bean into the views.
 * Pull-to-refresh, unhiding and the scroll of PersonStickyNavLayout drive reloads and the title
 * bar's look, while the tab row and the pager keep each other's selection in step. The follow
 * button updates the screen at once and rolls back if the server does not confirm the change.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.ImagePagerActivity;
import com.lorvorix.xianzhi.adapter.UserCenterFragmentPagerAdapter;
import com.lorvorix.xianzhi.entity.UserInfoBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.InformationBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.popupWindow.ReportPopupWindow;
import com.lorvorix.xianzhi.update_view.eventbus.RefreshingUserCenterGoods;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterCurrPositionEvenBus;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.widget.PersonStickyNavLayout;
import com.lorvorix.xianzhi.widget.VpSwipeRefreshLayout;

import indi.shengl.util.BaseCommon;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：用户中心界面
 **/

public class UserCenterBackFragment extends BaseBackFragment {
    RelativeLayout title_bar;
    Button btn_follow;
    public PersonStickyNavLayout stickyNavLayout;//滑动头部
    /**
     * Stays at 0 until both one-shot layout listeners in initListener have run.
     */
    public int goodsTypeHeight = 0;
    TextView tv_toolbar_title;
    ImageView iv_back;
    ImageView iv_right;
    ImageView iv_right2;
    LinearLayout ll_goods_type;
    RelativeLayout rl_goods_type_1;
    TextView tv_goods_type_1;
    TextView tv_goods_type_num_1;
    View v_goods_type_1;
    RelativeLayout rl_goods_type_2;
    TextView tv_goods_type_2;
    TextView tv_goods_type_num_2;
    View v_goods_type_2;
    RelativeLayout rl_goods_type_3;
    TextView tv_goods_type_3;
    TextView tv_goods_type_num_3;
    View v_goods_type_3;

    //底部切换ViewPager
    ViewPager viewPager;

    //头部
    SimpleDraweeView sdv_user_pic;
    TextView tv_name;
    ImageView iv_sex;
    TextView tv_goods_info;
    TextView tv_sign;

    public VpSwipeRefreshLayout mSwipeLayout;

    /**
     * Stays empty unless the "id" argument is present. It keys the profile request, the pager
     * adapter, the follow calls, the complaint screen and the own-profile check.
     */
    String userId = "";  //用户ID

    ReportPopupWindow reportPopupWindow;

    /**
     * Null until the first successful profile response. The avatar click and the scroll listener
     * check it for null before using it.
     */
    UserInfoBean userInfoBean;  //用户信息

    /**
     * Packs the user id into the arguments Bundle under "id", so onCreate can read it back when
     * the fragment is recreated.
     */
    public static UserCenterBackFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        UserCenterBackFragment fragment = new UserCenterBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments returns null only when no arguments were set; userId then keeps its empty
        // default.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the view is handed to attachToSwipeBack and returned from
        // there, not added to container.
        View view = inflater.inflate(R.layout.fragment_back_user_center, container, false);

        // Order matters: initHeadView, initView and initHead look up every view that initListener
        // then wires, so calling initListener earlier would hit null fields.
        initHeadView(view);//头部 view
        initView(view);
        initHead(view);
        initListener();

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // userInfoBean outlives the view when the fragment is kept on the back stack. A rebuilt
        // view therefore skips the request and is filled from the loaded profile.
        if (userInfoBean == null) {
            getData();//尚未加载用户信息时才请求接口
        } else {
            initData();
        }
    }

    /**
     * Finds the title bar controls and the refresh and sticky layouts, and hands stickyNavLayout
     * to mSwipeLayout through setViewGroup.
     */
    private void initHead(View view) {
        title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_toolbar_title = (TextView) view.findViewById(R.id.tv_toolbar_title);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right2 = (ImageView) view.findViewById(R.id.iv_right2);
        // mSwipeLayout and stickyNavLayout belong to this instance; the goods pages reach them
        // through their parent fragment, so a second user center leaves them alone.
        mSwipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        stickyNavLayout = (PersonStickyNavLayout) view.findViewById(R.id.stickyNavLayout);
        mSwipeLayout.setViewGroup(stickyNavLayout);

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(InformationBackFragment.newInstance(1));
            }
        });
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        // The child fragment manager nests the goods pages inside this fragment, and they get the
        // same userId as the header.
        UserCenterFragmentPagerAdapter pagerAdapter = new UserCenterFragmentPagerAdapter(getChildFragmentManager(), userId);
        viewPager.setAdapter(pagerAdapter);

        ll_goods_type = (LinearLayout) view.findViewById(R.id.ll_goods_type);
        rl_goods_type_1 = (RelativeLayout) view.findViewById(R.id.rl_goods_type_1);
        tv_goods_type_1 = (TextView) view.findViewById(R.id.tv_goods_type_1);
        tv_goods_type_num_1 = (TextView) view.findViewById(R.id.tv_goods_type_num_1);
        v_goods_type_1 = view.findViewById(R.id.v_goods_type_1);
        rl_goods_type_2 = (RelativeLayout) view.findViewById(R.id.rl_goods_type_2);
        tv_goods_type_2 = (TextView) view.findViewById(R.id.tv_goods_type_2);
        tv_goods_type_num_2 = (TextView) view.findViewById(R.id.tv_goods_type_num_2);
        v_goods_type_2 = view.findViewById(R.id.v_goods_type_2);
        rl_goods_type_3 = (RelativeLayout) view.findViewById(R.id.rl_goods_type_3);
        tv_goods_type_3 = (TextView) view.findViewById(R.id.tv_goods_type_3);
        tv_goods_type_num_3 = (TextView) view.findViewById(R.id.tv_goods_type_num_3);
        v_goods_type_3 = view.findViewById(R.id.v_goods_type_3);
        btn_follow = (Button) view.findViewById(R.id.btn_follow);

        btn_follow.setVisibility(View.GONE);//默认隐藏关注，加载后再显示

        initBgColor(0); //默认选中第一页的样式
    }

    /**
     * 监听事件
     */
    private void initListener() {

        //返回栈顶
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();//退出栈顶
            }
        });

        // Each tab row only selects a pager page; onPageSelected then restyles the tabs, so
        // tapping and swiping share one path.
        rl_goods_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        rl_goods_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        rl_goods_type_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // Page changes from a swipe and from setCurrentItem both arrive in this listener.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                initBgColor(position);
                // The event carries the 0-based page; the page whose type is position + 1 answers.
                EventBus.getDefault().post(new UserCenterCurrPositionEvenBus(position));//初始化用户中心各商品列表选中
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged-out users are sent to the login screen with the base class's SINGLETOP
                // mode instead of following.
                if (userManage.userInfo.getLogin()) {  //当前用户已登录
                    // Relationship 1 means already followed, so an unfollow is confirmed in a
                    // dialog first; any other value follows at once. The button only becomes
                    // visible in initData, so userInfoBean is loaded by the time this runs.
                    if (userInfoBean.getRelationship() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
                        builder.setMessage("取消后在关注列表中将不在展示TA分享的物品信息");
                        builder.setTitle("确定取消关注对方？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closes the dialog, then follow(false) updates the button and
                                // sends the DELETE.
                                follow(false);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    } else {
                        follow(true);
                    }
                } else {  //当前用户未登录，跳转到登录界面
                    start(LoginBackFragment.newInstance(), SINGLETOP);
                }
            }
        });


        //拖动ViewPager时禁用下拉刷新，松开后恢复
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE turns pull-to-refresh off while the pager is dragged; UP or CANCEL
                // turns it back on, so a cancelled gesture does not leave refresh disabled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setEnabled(true);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still pages on the
                // drag.
                return false;
            }
        });

        /**
         * 设置顶部导航栏的高度
         */
        title_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the body runs once; later layout passes would otherwise keep
                // resetting the sticky top height and subtracting from goodsTypeHeight again.
                title_bar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The title bar height is only known after the first layout pass, which is why
                // this is done inside a layout listener.
                stickyNavLayout.setTopHeight(title_bar.getHeight());
                // goodsTypeHeight is built by two one-shot layout listeners: this one subtracts
                // the title bar height and the ll_goods_type one adds that bar's screen Y. The
                // order does not matter because both only add to this instance's field, but each
                // must run exactly once; e.g. Y 600 and bar 120 give 480.
                goodsTypeHeight = goodsTypeHeight - title_bar.getHeight();//减去标题栏高度
            }
        });

        /**
         * 记录商品类型栏在屏幕上的位置
         */
        ll_goods_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Same one-shot removal as the title bar listener.
                ll_goods_type.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] location = new int[2];
                // getLocationOnScreen fills [x, y] in screen pixels; only y is used.
                ll_goods_type.getLocationOnScreen(location);
                int y = location[1];
                goodsTypeHeight = goodsTypeHeight + y;
            }
        });

        /**
         * SwipeRefresh
         */
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The event asks the goods pages to refresh while getData reloads the header;
                // getData's onFinish stops the spinner.
                EventBus.getDefault().post(new RefreshingUserCenterGoods());//商品信息刷新
                getData();
            }
        });

        //滚动控制滚动刷新
        stickyNavLayout.setOnScrollYChangedListener(new PersonStickyNavLayout.ScrollYChangedListener() {
            @Override
            public void onScrollYChanged(int currScrollY, int topHeight, int titleHight) {
                // The header counts as collapsed up to 4 pixels early: with topHeight 300, a
                // scroll of 296 gives 300 < 301 and switches to the light bar with dark icons,
                // while 295 gives 300 < 300 and keeps the transparent bar.
                if (topHeight < currScrollY + 5) {//计算误差
                    tv_toolbar_title.setVisibility(View.VISIBLE);

                    // Before the profile has loaded, the title text is left as it was, though the
                    // collapsed styling still applies.
                    if (userInfoBean != null) {
                        if (!BaseCommon.empty(userInfoBean.getName())) {
                            tv_toolbar_title.setText(userInfoBean.getName());
                        } else {
                            tv_toolbar_title.setText("");
                        }
                    }

                    /** 设置标题栏背景色 **/
                    title_bar.setBackgroundColor(_mActivity.getResources().getColor(R.color.transparent_95_white));

                    //设置返回按钮，右边按钮为深色
                    iv_back.setImageResource(R.mipmap.nav_return_black2x);

                    iv_right.setImageResource(R.mipmap.nav_more_black2x);
                    iv_right2.setImageResource(R.mipmap.my_edit_black2x);
                    // A transparent background clears the dark oval that the expanded state puts
                    // behind the back icon.
                    iv_back.setBackgroundColor(_mActivity.getResources().getColor(R.color.transparent));

                    //头部影藏
                    tv_sign.setVisibility(View.INVISIBLE);
                } else {
                    tv_toolbar_title.setText("");
                    tv_toolbar_title.setVisibility(View.GONE);

                    //头部显示
                    tv_sign.setVisibility(View.VISIBLE);

                    /** 设置标题栏背景色 **/
                    title_bar.setBackgroundColor(getResources().getColor(R.color.transparent));

                    //设置返回按钮，右边按钮为白色
                    iv_back.setImageResource(R.mipmap.nav_return_white);
                    // The dark oval keeps the white back arrow visible over the header; the
                    // collapsed branch replaces it with transparent.
                    iv_back.setBackgroundResource(R.drawable.bg_oval_transparent_44_black);
                    iv_right.setImageResource(R.mipmap.nav_more_white2x);
                    iv_right2.setImageResource(R.mipmap.nav_edit2x);
                }

                // Refresh is disabled only when the scroll exactly equals topHeight, the fully
                // stuck state. Any other offset, including the 4-pixel band above it, leaves
                // refresh on.
                if (topHeight == currScrollY) {//吸顶时禁用下拉刷新
                    mSwipeLayout.setEnabled(false);
                } else {
                    mSwipeLayout.setEnabled(true);
                }


            }
        });

        // Replaces the click listener given to iv_right in initHead, since a view keeps only the
        // last one set. The popup is built on the first tap and reused after that. Choosing type 1
        // opens the complaint screen for this userId; other types do nothing here.
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportPopupWindow == null) {
                    reportPopupWindow = new ReportPopupWindow(_mActivity);
                    reportPopupWindow.setOnClickListener(new ReportPopupWindow.OnClickListener() {
                        @Override
                        public void onClick(int type) {
                            if (type == 1) {
                                start(ComplainBackFragment.newInstance(2, userId));
                            }
                        }
                    });
                }

                reportPopupWindow.showPop(iv_right);

            }
        });

        // Edit button, shown by initData only on one's own profile.
        iv_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(InformationBackFragment.newInstance(1));
            }
        });

        // Opens the full-screen image pager at index 0, but only once the profile is loaded and
        // the face URL is non-empty.
        sdv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoBean != null) {
                    if (userInfoBean.getFaceUrl().length() > 0) {
                        ImagePagerActivity.startImagePagerActivity(_mActivity, userInfoBean.getFaceUrl(), 0);
                    }
                }
            }
        });
    }


    /**
     * Resets all three tabs to t02 text with hidden underlines, then marks the selected tab red
     * and shows its underline. A position outside 0 to 2 leaves every tab unselected.
     */
    private void initBgColor(int position) {
        tv_goods_type_1.setTextColor(getResources().getColor(R.color.t02));
        tv_goods_type_2.setTextColor(getResources().getColor(R.color.t02));
        tv_goods_type_3.setTextColor(getResources().getColor(R.color.t02));
        tv_goods_type_num_1.setTextColor(getResources().getColor(R.color.t02));
        tv_goods_type_num_2.setTextColor(getResources().getColor(R.color.t02));
        tv_goods_type_num_3.setTextColor(getResources().getColor(R.color.t02));
        v_goods_type_1.setVisibility(View.INVISIBLE);
        v_goods_type_2.setVisibility(View.INVISIBLE);
        v_goods_type_3.setVisibility(View.INVISIBLE);

        switch (position) {
            case 0:
                tv_goods_type_1.setTextColor(getResources().getColor(R.color.red));
                tv_goods_type_num_1.setTextColor(getResources().getColor(R.color.red));
                v_goods_type_1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_goods_type_2.setTextColor(getResources().getColor(R.color.red));
                tv_goods_type_num_2.setTextColor(getResources().getColor(R.color.red));
                v_goods_type_2.setVisibility(View.VISIBLE);

                break;
            case 2:
                tv_goods_type_3.setTextColor(getResources().getColor(R.color.red));
                tv_goods_type_num_3.setTextColor(getResources().getColor(R.color.red));
                v_goods_type_3.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Finds the header views. It must run before initListener, which sets the avatar click and
     * toggles tv_sign.
     */
    private void initHeadView(View view) {
        sdv_user_pic = (SimpleDraweeView) view.findViewById(R.id.sdv_user_pic);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_goods_info = (TextView) view.findViewById(R.id.tv_goods_info);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
    }

    /**
     * Copies the loaded profile into the header and the tab counts. It runs after each successful
     * getData and when a rebuilt view finds the bean already held; a null bean changes nothing.
     */
    private void initData() {
        if (userInfoBean != null) {
            Common.showPic(sdv_user_pic, userInfoBean.getFaceUrl());
            tv_name.setText(userInfoBean.getName());
            Common.showGender(iv_sex, userInfoBean.getSex());
            // For example, 3 sent and 120 candy give "已赠送 3  /  获得糖果 120".
            tv_goods_info.setText("已赠送 " + userInfoBean.getGoodsSendOutCount() + "  /  获得糖果 " + userInfoBean.getHistoryAmount());
            tv_sign.setText(userInfoBean.getSign());

            // Counts map to tabs in order: waiting goods to tab 1, sent-out to tab 2, received to
            // tab 3. The sent-out count also appears in the header line.
            tv_goods_type_num_1.setText("" + userInfoBean.getGoodsWaitCount());
            tv_goods_type_num_2.setText("" + userInfoBean.getGoodsSendOutCount());
            tv_goods_type_num_3.setText("" + userInfoBean.getGoodsGetCount());

            // Own profile shows only the edit button; anyone else's shows follow and the report
            // menu. Calling equals on getUid requires the uid to be non-null here.
            if (userManage.userInfo.getUid().equals(userId)) {//自己查看隐藏关注按钮
                btn_follow.setVisibility(View.GONE);
                iv_right.setVisibility(View.GONE);
                iv_right2.setVisibility(View.VISIBLE);
            } else {
                btn_follow.setVisibility(View.VISIBLE);
                iv_right.setVisibility(View.VISIBLE);
                iv_right2.setVisibility(View.GONE);
            }

            if (userInfoBean.getRelationship() == 1) { //1 = 已关注， 0=未关注
                btn_follow.setText("已关注");
            } else {
                btn_follow.setText("+ 关注");
            }

        }
    }

    /**
     * 获取用户信息
     */
    private void getData() {
        // The request params are built from the activity and this fragment, then signed; no form
        // parts are added for this GET.
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.md5Sign();

        // The user id is the last path segment, so an empty userId leaves the path ending at the
        // bare prefix.
        HttpRequest.get("https://api.shareapp.example/user/index/" + userId, params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only code 200 replaces userInfoBean; any other code keeps the previous profile
                // on screen.
                if (200 == jsonObject.getInteger("code")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    // The data object is serialised back to a string and parsed into UserInfoBean
                    // with fastjson.
                    userInfoBean = JSONObject.parseObject(jsonObjectData.toJSONString(), UserInfoBean.class);
                    if (userInfoBean != null) {
                        initData();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs when the request ends, whether or not it succeeded, so a pull-to-refresh
                // spinner does not stay on; for loads started another way it just sets refreshing
                // to false.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    /**
     * 关注
     */
    private void follow(Boolean follow) {

        // The button and the relationship flag change before the request is sent; onFinish puts
        // them back if the server did not take the change.
        if (follow) {
            btn_follow.setText("已关注");
            userInfoBean.setRelationship(1);
        } else {
            btn_follow.setText("+ 关注");
            userInfoBean.setRelationship(0);
        }


        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("friendUserId", userId);
        // friendUserId is added before md5Sign, so it is present when signing runs.
        params.md5Sign();

        if (follow) {//关注用户
            HttpRequest.post("https://api.shareapp.example/follow", params, new MyJsonHttpRequestCallback(_mActivity, false) {
                // One flag per request, false by default. It is set only on a 200 reply, so a
                // non-200 reply or a failed request both leave it false for onFinish.
                boolean done;

                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    if (200 == jsonObject.getInteger("code")) {
                        done = true;
                        BaseCommon.tip(_mActivity, "关注成功");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Undoes the early update at the top of follow; for example, a reply with code
                    // 500 leaves done false and the button returns to "+ 关注".
                    if (!done) {
                        btn_follow.setText("+ 关注");
                        userInfoBean.setRelationship(0);
                    }
                }
            });

        } else {  //取消关注 DELETE请求
            // Unfollow sends DELETE to the same endpoint with the same signed friendUserId.
            HttpRequest.delete("https://api.shareapp.example/follow", params, new MyJsonHttpRequestCallback(_mActivity, false) {
                boolean done;

                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    if (200 == jsonObject.getInteger("code")) {
                        done = true;
                        BaseCommon.tip(_mActivity, "取消关注成功");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Mirrors the follow rollback: the button returns to "已关注" and relationship to
                    // 1.
                    if (!done) {
                        btn_follow.setText("已关注");
                        userInfoBean.setRelationship(1);
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again after being hidden, the profile is fetched anew;
        // hiding does nothing.
        if (!hidden) {
            getData();
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

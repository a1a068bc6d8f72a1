/*
 * Builds the "My" tab of the home screen: a profile header with avatar, name and totals, count
 * cells and menu rows that open child screens through the parent MainFragment. Data comes from a
 * signed GET request, is parsed into the apiMyBean field and is drawn by initData. That field
 * outlives the view, so a recreated view is redrawn from it without a new request. The fragment is
 * on the default EventBus from onCreate to onDestroy, so login status changes reach onLoginEvent,
 * which reloads or resets the profile.
 */
package com.lorvorix.xianzhi.fragment.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.FeedbackBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyApplyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyGiveBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyLikeBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.RecommendBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.candy.MyCandyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.setting.SettingBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiMyBean;
import com.lorvorix.xianzhi.update_view.eventbus.LoginStatusChangeEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.util.LoginUtils;

import indi.shengl.widget.LinearLayoutView.MyLinearLayoutView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseFragment {

    SwipeRefreshLayout id_swipe_ly;

    LinearLayout ll_user_info;

    SimpleDraweeView sdv_user_pic;

    TextView tv_user_name;

    TextView tv_user_info;

    TextView tv_my_candy;

    TextView tv_give;

    TextView tv_apply;

    LinearLayout ll_my_candy;

    LinearLayout ll_apply;

    LinearLayout ll_give;

    MyLinearLayoutView ll_admire;

    MyLinearLayoutView ll_my_like;

    MyLinearLayoutView ll_my_recommend;

    MyLinearLayoutView ll_feedback;

    MyLinearLayoutView ll_setting;

    LinearLayout ll_login_yes_tip;

    TextView tv_login_no_tip;

    /**
     * Null means nothing has been loaded yet. An empty bean stands for the logged-out state. A
     * parsed bean stands for the last successful response.
     */
    ApiMyBean apiMyBean;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without that pair the bus would keep delivering
        // events to, and holding, a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initToolbarNav(view);
        setTitle("我的");

        // Order matters: initListener attaches listeners to fields that only initUserView and
        // initView assign, so calling it earlier would hit null views.
        initUserView(view);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //用户第一次进来，或者是重新返回的
        if (apiMyBean == null) {
            //如果已经登录直接请求接口获取数据
            if (userManage.userInfo.getLogin()) {
                getUserData();
            } else {
                //未登录手动刷新数据
                apiMyBean = new ApiMyBean();
                initData();
            }
        } else {
            initData();
        }
    }

    private void initUserView(View view) {
        id_swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        ll_user_info = (LinearLayout) view.findViewById(R.id.ll_user_info);
        sdv_user_pic = (SimpleDraweeView) view.findViewById(R.id.sdv_user_pic);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_user_info = (TextView) view.findViewById(R.id.tv_user_info);
        ll_login_yes_tip = (LinearLayout) view.findViewById(R.id.ll_login_yes_tip);
        tv_login_no_tip = (TextView) view.findViewById(R.id.tv_login_no_tip);

        // Name and statistics stay empty until initData runs. For a logged-in user that is
        // until the first request succeeds.
        Common.showPic(sdv_user_pic, "");
        tv_user_name.setText("");
        tv_user_info.setText("");
    }

    private void initView(View view) {

        tv_my_candy = (TextView) view.findViewById(R.id.tv_my_candy);
        tv_give = (TextView) view.findViewById(R.id.tv_give);
        tv_apply = (TextView) view.findViewById(R.id.tv_apply);

        ll_my_candy = (LinearLayout) view.findViewById(R.id.ll_my_candy);
        ll_apply = (LinearLayout) view.findViewById(R.id.ll_apply);
        ll_give = (LinearLayout) view.findViewById(R.id.ll_give);

        ll_admire = (MyLinearLayoutView) view.findViewById(R.id.ll_admire);
        ll_my_like = (MyLinearLayoutView) view.findViewById(R.id.ll_my_like);
        ll_my_recommend = (MyLinearLayoutView) view.findViewById(R.id.ll_my_recommend);
        ll_feedback = (MyLinearLayoutView) view.findViewById(R.id.ll_feedback);
        ll_setting = (MyLinearLayoutView) view.findViewById(R.id.ll_setting);

        ll_admire.setTitle("我赞赏的");
        ll_my_like.setTitle("我的关注");
        ll_my_recommend.setTitle("推荐闲之给好友");
        ll_feedback.setTitle("意见反馈");
        ll_setting.setTitle("设置");

        // Hidden even though initListener still gives this row a click handler.
        ll_my_recommend.setVisibility(View.GONE);
    }

    private void initListener() {
        ll_user_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到用户中心
                EventBus.getDefault().post(new UserCenterEvenBus(userManage.userInfo.getUid()));
            }
        });

        ll_my_candy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fragment is not hosted inside MainFragment, the click does nothing. The
                // login flag passed below is read at click time, so it matches the current state
                // rather than the state when the view was built.
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    LoginUtils.needLogin((MainFragment) getParentFragment(), MyCandyBackFragment.newInstance(), userManage.userInfo.getLogin());
                }
            }
        });

        ll_give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    LoginUtils.needLogin((MainFragment) getParentFragment(), MyGiveBackFragment.newInstance(), userManage.userInfo.getLogin());
                }
            }
        });

        ll_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    LoginUtils.needLogin((MainFragment) getParentFragment(), MyApplyBackFragment.newInstance(), userManage.userInfo.getLogin());
                }
            }
        });

        ll_admire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    LoginUtils.needLogin((MainFragment) getParentFragment(), GoodsBackFragment.newInstance(1), userManage.userInfo.getLogin());
                }
            }
        });

        ll_my_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    LoginUtils.needLogin((MainFragment) getParentFragment(), MyLikeBackFragment.newInstance(), userManage.userInfo.getLogin());
                }
            }
        });

        ll_my_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    LoginUtils.needLogin((MainFragment) getParentFragment(), RecommendBackFragment.newInstance(), userManage.userInfo.getLogin());
                }
            }
        });

        // Feedback and settings are started directly, with no login check, unlike the count cells
        // and rows above.
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(FeedbackBackFragment.newInstance());
                }
            }
        });

        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(SettingBackFragment.newInstance());
                }
            }
        });

        // Pull-to-refresh always requests data, whatever the login state. The spinner is cleared
        // in the callback's onFinish.
        id_swipe_ly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserData();
            }
        });

        tv_login_no_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SINGLETOP: a login screen already on top of the stack is not started a second
                // time.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).start(LoginBackFragment.newInstance(), SINGLETOP);
                }
            }
        });
    }

    /**
     * Draws the cached bean into the views and does nothing while it is null.
     */
    private void initData() {
        if (apiMyBean != null) {
            tv_user_name.setText(apiMyBean.getName());
            // Example: 3 goods sent out and a history amount of 120 give "已赠送 3  获得糖果 120", with
            // two spaces before the second label.
            tv_user_info.setText("已赠送 " + apiMyBean.getGoodsSendOutCount() + "  获得糖果 " + apiMyBean.getHistoryAmount());
            // Appending to an empty string hands setText a String; a bare int would be read as a
            // string resource id.
            tv_my_candy.setText("" + apiMyBean.getUsable());
            tv_give.setText("" + apiMyBean.getGoodsCount());
            tv_apply.setText("" + apiMyBean.getApplyCount());
            ll_admire.getTv_right_tip().setText("" + apiMyBean.getPraiseCount());

            // The header swaps between the statistics line and the tappable login prompt.
            // INVISIBLE keeps the statistics line's space in the layout, while GONE removes the
            // prompt entirely.
            if (userManage.userInfo.getLogin()) {
                ll_login_yes_tip.setVisibility(View.VISIBLE);
                tv_login_no_tip.setVisibility(View.GONE);
                Common.showPic(sdv_user_pic, apiMyBean.getFaceUrl());
            } else {
                ll_login_yes_tip.setVisibility(View.INVISIBLE);
                tv_login_no_tip.setVisibility(View.VISIBLE);
                // Logged out, the avatar is the bundled default head image, addressed by a res URI
                // whose path is the resource id.
                sdv_user_pic.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.mipmap.defalt_head))
                        .build());
            }
        }
    }

    /**
     * Sends a signed GET to the profile endpoint. A success replaces apiMyBean and redraws the
     * views.
     */
    private void getUserData() {
        String url = "https://api.service.example/my";
        MyRequestParams params = new MyRequestParams(_mActivity, MyFragment.this);
        params.md5Sign();
        HttpRequest.get(url, params, new MyJsonHttpRequestCallback(_mActivity, false) {
            @Override
            protected void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // Only a code of 200 updates anything. For example, a reply with code 401 leaves
                // the previous bean and views as they were, but onFinish still stops the refresh
                // spinner.
                if (200 == (data.getInteger("code"))) {
                    JSONObject innerData = data.getJSONObject("data");
                    // The inner object is serialised back to a string and parsed into ApiMyBean.
                    // The fallback below keeps apiMyBean non-null, so initData redraws from an
                    // empty bean instead of skipping the redraw.
                    apiMyBean = JSONObject.parseObject(innerData.toJSONString(), ApiMyBean.class);
                    if (apiMyBean == null) {
                        apiMyBean = new ApiMyBean();
                    }
                    initData();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish rather than onSuccess so that a non-200 reply also clears the
                // spinner.
                id_swipe_ly.setRefreshing(false);
            }
        });
    }

    /**
     * MAIN thread mode is needed because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginStatusChangeEvenBus event) {
        // Logging in triggers a fresh fetch. Logging out replaces the bean with an empty one, so
        // the stale counts of the previous account are overwritten and the header shows the login
        // prompt.
        if (userManage.userInfo.getLogin()) {
            getUserData();
        } else {
            //未登录手动刷新数据
            apiMyBean = new ApiMyBean();
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any keyboard still open before the fragment goes away.
        hideSoftInput();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows one user's profile page, with a header (avatar, name, gender, counts, signature), a
 * three-page ViewPager of goods lists tied to a tab strip, and a follow button. newInstance puts
 * the id in the arguments, onCreate reads it into userId, onCreateView binds the views and
 * listeners, and onActivityCreated fetches the profile only while userInfoBean is still null. A
 * successful fetch parses the response into userInfoBean, and initData copies it onto the header
 * and button. The tab strip and pager stay in step through initBgColor. The follow button changes
 * the cached relationship before each request and restores it when the request does not succeed.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.UserCenterFragmentPagerAdapter;
import com.lorvorix.xianzhi.entity.UserInfoBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.InformationBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.util.Common;

public class UserCenterBackFragment extends BaseBackFragment {
    SimpleDraweeView sdv_user_pic;
    TextView tv_goods_info, tv_name;
    ImageView iv_sex, iv_right;
    ViewPager viewPager;
    RelativeLayout rl_goods_type_1, rl_goods_type_2, rl_goods_type_3;
    TextView tv_goods_type_1, tv_goods_type_2, tv_goods_type_3;
    TextView tv_goods_type_num_1, tv_goods_type_num_2, tv_goods_type_num_3;
    View v_goods_type_1, v_goods_type_2, v_goods_type_3;
    TextView tv_sign;
    Button btn_follow;

    /**
     * Stays "" when no arguments or no "id" key were supplied, and that empty id is then used in
     * the profile request and given to the pager adapter.
     */
    String userId = "";

    /**
     * Null until getData gets a code-200 response; while it is null onActivityCreated requests the
     * profile again, and the follow button stays hidden.
     */
    UserInfoBean userInfoBean;

    public static boolean isRefresh = false;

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

        Bundle args = getArguments();
        if (args != null) {
            // The two-argument getString returns "" instead of null when the key is missing, so
            // userId is never null.
            userId = args.getString("id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view wrapped by attachToSwipeBack
        // rather than adding it to container itself.
        View view = inflater.inflate(R.layout.fragment_back_user_center, container, false);

        // 注意，让View实现拖拽返回, 需要固定的写法
        initHeadView(view);
        // Order matters: initView must assign viewPager, the tab rows and btn_follow before
        // initListener attaches listeners to them, or those calls would hit null fields.
        initView(view);
        initHead(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only once per fragment instance; once userInfoBean is set, later onActivityCreated
        // calls send no request.
        if (userInfoBean == null) getData();
    }

    private void initHead(View view) {
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(InformationBackFragment.newInstance(1));
            }
        });
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        UserCenterFragmentPagerAdapter adapter = new UserCenterFragmentPagerAdapter(getChildFragmentManager(), userId);
        viewPager.setAdapter(adapter);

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
        // Hidden until initData decides visibility, so the follow click handler cannot run while
        // userInfoBean is still null.
        btn_follow.setVisibility(View.GONE);

        // Highlights the first tab to match the pager, which starts on page 0.
        initBgColor(0);
    }

    private void initListener() {

        rl_goods_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab rows 1 to 3 map to pager pages 0 to 2; the highlight itself is updated by
                // onPageSelected, not here.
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
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and also for setCurrentItem calls from the tab rows, so both
                // ways of changing page recolour the tabs the same way.
                initBgColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to login first, in launch mode SINGLETOP; nothing here reloads
                // the profile after login.
                if (userManage.userInfo.getLogin()) {
                    // Only unfollowing asks for confirmation; following is sent at once through
                    // follow(true).
                    if (userInfoBean.getRelationship() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
                        builder.setMessage("取消后在关注列表中将不在展示TA分享的物品信息");
                        builder.setTitle("确定取消关注对方？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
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
                } else {
                    start(LoginBackFragment.newInstance(), SINGLETOP);
                }
            }
        });
    }

    /**
     * Resets all three tabs to colour t02 with hidden underlines, then marks only the selected one
     * red with its underline shown. For example, position 1 leaves tabs 1 and 3 grey and makes tab
     * 2 red with v_goods_type_2 visible; any position outside 0 to 2 leaves every tab unmarked.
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

    // 初始化头部
    private void initHeadView(View view) {
        sdv_user_pic = (SimpleDraweeView) view.findViewById(R.id.sdv_user_pic);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_goods_info = (TextView) view.findViewById(R.id.tv_goods_info);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
    }

    // 初始化数据
    private void initData() {
        if (userInfoBean != null) {
            Common.showPic(sdv_user_pic, userInfoBean.getFaceUrl());
            tv_name.setText(userInfoBean.getName());
            Common.showGender(iv_sex, userInfoBean.getSex());
            // The send-out count appears twice, here in the summary line and again as the count on
            // the second tab.
            tv_goods_info.setText("已赠送 " + userInfoBean.getGoodsSendOutCount() + "  /  获得糖果 " + userInfoBean.getHistoryAmount());
            tv_sign.setText(userInfoBean.getSign());
            // The counts are joined to "" so that the CharSequence overload of setText is used;
            // setText(int) would look the number up as a string resource id.
            tv_goods_type_num_1.setText("" + userInfoBean.getGoodsWaitCount());
            tv_goods_type_num_2.setText("" + userInfoBean.getGoodsSendOutCount());
            tv_goods_type_num_3.setText("" + userInfoBean.getGoodsGetCount());

            // The button is hidden on the signed-in user's own profile and shown on anyone else's.
            if (userManage.userInfo.getUid().equals(userId)) {
                btn_follow.setVisibility(View.GONE);
            } else {
                btn_follow.setVisibility(View.VISIBLE);
            }

            // Only relationship 1 shows the followed label; any other value shows the plain follow
            // label.
            if (userInfoBean.getRelationship() == 1) {
                btn_follow.setText("已关注");
            } else {
                btn_follow.setText("关注");
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.md5Sign();
        // The user id is appended to the request path, and the response is handled in the callback
        // below on success.
        HttpRequest.get("https://api.giftapp.example/user/index/" + userId, params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only code 200 replaces userInfoBean; any other code leaves the previous bean and
                // the views as they were.
                if (200 == jsonObject.getInteger("code")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    // "data" is turned back into a JSON string and parsed into UserInfoBean, which
                    // fills the bean's fields from matching keys.
                    userInfoBean = JSONObject.parseObject(jsonObjectData.toJSONString(), UserInfoBean.class);
                    if (userInfoBean != null) {
                        initData();
                    }
                }
            }
        });
    }

    /**
     * 关注操作
     */
    private void follow(Boolean follow) {
        // The button label and the cached relationship change before the request is sent; onFinish
        // puts them back if the server did not take the change.
        if (follow) {
            btn_follow.setText("已关注");
            userInfoBean.setRelationship(1);
        } else {
            btn_follow.setText("关注");
            userInfoBean.setRelationship(0);
        }

        MyRequestParams params = new MyRequestParams(_mActivity, this);
        // Both branches send the same form field, the viewed userId; only the HTTP method differs,
        // POST to follow and DELETE to unfollow.
        params.addFormDataPart("friendUserId", userId);
        params.md5Sign();
        if (follow) {
            HttpRequest.post("https://api.giftapp.example/follow", params, new MyJsonHttpRequestCallback(_mActivity, false) {
                // One flag per request callback, false at first and set only by a code-200 reply;
                // onFinish reads it to decide whether to restore the earlier state.
                boolean done;

                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    if (200 == jsonObject.getInteger("code")) {
                        done = true;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // For a follow, the earlier state is "关注" with relationship 0. Any reply other
                    // than 200, or a request that never reaches onSuccess, leaves done false and
                    // restores both.
                    if (!done) {
                        btn_follow.setText("关注");
                        userInfoBean.setRelationship(0);
                    }
                }
            });
        } else {
            HttpRequest.delete("https://api.giftapp.example/follow", params, new MyJsonHttpRequestCallback(_mActivity, false) {
                boolean done;

                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    if (200 == jsonObject.getInteger("code")) {
                        done = true;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!done) {
                        // This branch mirrors the follow one in reverse. Unfollowing first shows
                        // "关注" with relationship 0; if the server answers anything other than 200,
                        // onFinish restores "已关注" and relationship 1.
                        btn_follow.setText("已关注");
                        userInfoBean.setRelationship(1);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Adds nothing to the superclass teardown.
        super.onDestroy();
    }
}

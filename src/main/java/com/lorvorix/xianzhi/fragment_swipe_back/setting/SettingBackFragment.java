/*
 * Presents the settings menu and keeps its login button in step with the session. The rows push
 * other fragments: blocked users goes through LoginUtils.needLogin, and the about row opens
 * directly. Other rows open the store page or start a version check. The bottom button either
 * confirms and performs logout or opens the login fragment. The fragment stays registered with the
 * default EventBus from onCreate to onDestroy, and each LoginStatusChangeEvenBus it receives
 * reruns initData to relabel the button, so login changes posted elsewhere show up here.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.update_view.eventbus.LoginStatusChangeEvenBus;
import com.lorvorix.xianzhi.util.LoginUtils;
import com.lorvorix.xianzhi.util.Version;

import indi.shengl.widget.LinearLayoutView.MyLinearLayoutView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingBackFragment extends BaseBackFragment {
    MyLinearLayoutView ll_black;            // 黑名单
    MyLinearLayoutView ll_about_us;          // 关于我们
    MyLinearLayoutView ll_comment;           // 评论
    MyLinearLayoutView ll_versions;          // 检测更新
    MyLinearLayoutView ll_clear_cache;       // 清除缓存
    Button btn_quit;          // 退出

    public static SettingBackFragment newInstance() {
        return new SettingBackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView keeps the subscription alive while the
        // view is destroyed and rebuilt; onDestroy pairs it with unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_setting, container, false);
        initToolbarNav(view);
        setTitle("设置");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The label is set once the view exists; onLoginEvent repeats the same step whenever the
        // login state changes later.
        initData();
    }

    private void initView(View view) {
        ll_black = (MyLinearLayoutView) view.findViewById(R.id.ll_black);
        ll_about_us = (MyLinearLayoutView) view.findViewById(R.id.ll_about_us);
        ll_comment = (MyLinearLayoutView) view.findViewById(R.id.ll_comment);
        ll_versions = (MyLinearLayoutView) view.findViewById(R.id.ll_versions);
        ll_clear_cache = (MyLinearLayoutView) view.findViewById(R.id.ll_clear_cache);
        btn_quit = (Button) view.findViewById(R.id.btn_quit);

        ll_black.setTitle("已屏蔽的人");
        ll_about_us.setTitle("关于我们");
        ll_comment.setTitle("给闲之个好评吧");
        ll_versions.setTitle("检测新版本");
        ll_clear_cache.setTitle("清除图片缓存");
        ll_clear_cache.setVisibility(View.GONE);
    }

    private void initData() {
        // Logged in shows the logout label, otherwise the login label; the quit button's click
        // handler repeats this check at click time instead of relying on the label.
        if (userManage.userInfo.getLogin()) {
            btn_quit.setText("退出登录");
        } else {
            btn_quit.setText("点此登录");
        }
    }

    private void initListener() {
        ll_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target fragment and the current login flag are both handed to
                // LoginUtils.needLogin, which decides what a logged-out user sees.
                LoginUtils.needLogin(SettingBackFragment.this, MyBlackBackFragment.newInstance(), userManage.userInfo.getLogin());
            }
        });
        ll_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(AboutUsBackFragment.newInstance());
            }
        });
        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme is handled by whatever installed store app claims it; with
                    // none, startActivity throws ActivityNotFoundException, which is caught so the
                    // tap does nothing.
                    Uri uri = Uri.parse("market://details?id=com.lorvorix.xianzhi");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        ll_versions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVersion();
            }
        });
        ll_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userManage.userInfo.getLogin()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
                    builder.setMessage("确定退出当前账号？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // On confirm, the login screen is pushed first with SINGLETOP, then
                            // the session is cleared, the button relabelled and the change
                            // broadcast. Because this fragment is itself subscribed, the broadcast
                            // runs initData here a second time.
                            start(LoginBackFragment.newInstance(), SINGLETOP);
                            userManage.Logout();
                            initData();
                            EventBus.getDefault().post(new LoginStatusChangeEvenBus());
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
                    start(LoginBackFragment.newInstance(), SINGLETOP);
                }
            }
        });
    }

    /**
     * 检测版本
     **/
    private void getVersion() {
        // A new Version object is built on each tap, and getVersionInfo starts the check.
        Version version = new Version(_mActivity, this, true);
        version.getVersionInfo();
    }

    /**
     * MAIN delivers the event on the UI thread, which initData needs because it sets view text,
     * even when the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginStatusChangeEvenBus event) {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription started in onCreate; left registered, later login events would
        // still reach this destroyed fragment and touch its old button.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Base for swipe-back fragments: it binds the shared toolbar and empty-state views from a
 * subclass's inflated layout, ties the fragment's HTTP tasks to its lifetime through a
 * per-instance key, and offers a double-press exit that sends the user to the home screen.
 * Subclasses call an initToolbarNav variant and initNoData from onCreateView; setTitle and
 * setRightTxt do nothing until those views are bound. userManage is set in onAttach, so it is null
 * before the fragment is attached.
 */
package com.lorvorix.xianzhi.fragment_swipe_back;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.userinfo.UserManage;

import indi.shengl.http.MyHttpCycleContext;
import indi.shengl.util.BaseCommon;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public class BaseBackFragment extends SwipeBackFragment implements MyHttpCycleContext {

    // ---------- 头部控件 ---------- //
    public Toolbar toolbar;
    public ImageView iv_back;
    public TextView tv_toolbar_title, tv_right_txt;
    public ImageView iv_right;

    // ---------- 无信息控件 ---------- //
    protected LinearLayout ll_no_data;
    protected ImageView no_data_iv;

    /**
     * 提示 退出程序
     */
    public final static int INTERVAL = 2000;
    /**
     * Time of the last press in exit() that showed the tip; it starts at 0, so the first press
     * always shows the tip.
     */
    private long mExitTime;

    /**
     * hashCode() makes the key differ per instance, so onDestroy removes only the tasks held under
     * this fragment's key.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    protected void initToolbarNav(View view) {
        initSetToolbar(view, true);
    }

    protected void initToolbarNav(View view, Boolean isBack) {
        initSetToolbar(view, isBack);
    }

    protected void initToolbarNavClose(View view) {
        initSetToolbar(view, true, R.mipmap.ic_arrow_back_cc_white_24dp);
    }

    /**
     * 初始化Toolbar
     * @param view
     */
    private void initSetToolbar(View view, Boolean isBack) {
        initSetToolbar(view, isBack, R.mipmap.nav_return_black2x);
    }

    /**
     * With isBack false, iv_back keeps its layout icon and gets no listener. The back click pops
     * this fragment and then hides the soft keyboard. The title and right-side views are looked up
     * either way, so setTitle works in both cases.
     */
    private void initSetToolbar(View view, Boolean isBack, int backIcon) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);

        if (isBack) {
            iv_back.setImageResource(backIcon);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop();
                    hideSoftInput();
                }
            });
        }

        tv_toolbar_title = (TextView) view.findViewById(R.id.tv_toolbar_title);
        tv_right_txt = (TextView) view.findViewById(R.id.tv_right_txt);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
    }

    /**
     * 初始化无数据
     * @param view
     */
    protected void initNoData(View view, int tip) {
        // The empty view starts hidden and callers show it when their list is empty; tip is a
        // string resource id passed to setText(int).
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        no_data_iv = (ImageView) view.findViewById(R.id.no_data_iv);
        TextView tv_no_data_tip = (TextView) view.findViewById(R.id.tv_no_data_tip);
        tv_no_data_tip.setText(tip);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitle(String title) {
        if (tv_toolbar_title != null) {
            tv_toolbar_title.setText(title);
        }
    }

    protected void setRightTxt(String title) {
        if (tv_right_txt != null) {
            tv_right_txt.setVisibility(View.VISIBLE);
            tv_right_txt.setText(title);
        }
    }

    protected void setBackgroundColor(String backgroundColor) {
        if (backgroundColor != null) {
            toolbar.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and drops the tasks that HttpTaskHandler holds under this
        // fragment's key.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }

    // 用户管理
    public UserManage userManage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userManage = UserManage.getUserManage(_mActivity);
    }

    /**
     * 提示 退出程序
     */
    protected void exit() {
        // Example: a press at t=10000 shows the tip and stores 10000; a press at 11500 gives 1500,
        // not above 2000, so backHome runs; a press at 12500 instead gives 2500, which shows the
        // tip again and resets the time.
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
            BaseCommon.tip(_mActivity, "再按一次  退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            backHome();
        }
    }

    /**
     * 回到主页 但是不退出
     */
    public void backHome() {
        // Starts the launcher home with NEW_TASK instead of finishing activities, so the app stays
        // in the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        _mActivity.startActivity(intent);
    }

}

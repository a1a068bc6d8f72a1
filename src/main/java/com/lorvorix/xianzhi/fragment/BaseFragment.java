/*
 * Base class for fragments. It provides a per-instance HTTP task key, and every request registered
 * under that key is cancelled in onDestroy. It also fetches UserManage on attach, offers
 * toolbar-title and empty-data helpers, and has a press-twice-to-exit helper that sends the user
 * to the home screen. initToolbarNav and initNoData must be given a view that contains the
 * expected ids before setTitle or ll_no_data are used.
 */
package com.lorvorix.xianzhi.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.userinfo.UserManage;

import indi.shengl.http.MyHttpCycleContext;
import indi.shengl.util.BaseCommon;

import me.yokeyword.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment implements MyHttpCycleContext {
    public View mRootView;
    public UserManage userManage;

    /**
     * Built from hashCode when the instance is constructed, so the key stays the same for the
     * fragment's whole life.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + this.hashCode();

    /**
     * toolbar
     */
    public Toolbar toolbar;

    TextView tv_toolbar_title;

    /**
     * 初始化页面 toolbar
     *
     * @param view
     */
    protected void initToolbarNav(View view) {
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tv_toolbar_title = (TextView) view.findViewById(R.id.tv_toolbar_title);
    }

    /**
     * Does nothing until initToolbarNav has found tv_toolbar_title, so calling it early is
     * harmless but shows no title.
     */
    protected void setTitle(String title) {
        if (tv_toolbar_title != null)
            tv_toolbar_title.setText(title);
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userManage = UserManage.getUserManage(_mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在界面退出时，取消该界面所有网络请求
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }

    protected LinearLayout ll_no_data;

    /**
     * 初始化空数据时界面
     *
     * @param view
     * @param res
     */
    protected void initNoData(View view, int res) {
        // Both ids must exist in the view, because a null from findViewById would throw on the
        // next call. The panel starts hidden, and callers show it when they have no data.
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        TextView tv_no_data_tip = (TextView) view.findViewById(R.id.tv_no_data_tip);
        tv_no_data_tip.setText(res);
    }



    /**
     * 双击退出程序的间隔（毫秒）
     */
    public static final int INTERVAL = 2000;

    /**
     * 记录从前按返回键的时间，实现双击效果
     */
    private long mExitTime;

    /**
     * mExitTime starts at 0, so the first press always shows the tip and records the time. A
     * second press within 2000 ms calls backHome. For example, presses at t=0 and t=1500 ms leave
     * the app, while presses at t=0 and t=2500 ms show the tip twice.
     */
    protected void exit() {
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
            BaseCommon.tip(_mActivity, "再按一次  退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            backHome();
        }
    }

    /**
     * Starts the home screen with ACTION_MAIN and CATEGORY_HOME; the app's activities are not
     * finished, only moved behind the launcher.
     */
    public void backHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        _mActivity.startActivity(intent);
    }
}

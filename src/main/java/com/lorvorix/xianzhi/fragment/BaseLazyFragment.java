/*
 * Abstract base class that offers the same request-key, toolbar, empty-data and double-back-exit
 * helpers as the plain base fragment, and adds lazy loading. initLazyView runs once, the first
 * time curView is set and setUserVisibleHint has reported the fragment as visible. Both
 * onActivityCreated and setUserVisibleHint run the same check, so whichever of the two comes last
 * starts the load.
 */
package com.lorvorix.xianzhi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public abstract class BaseLazyFragment extends SupportFragment implements MyHttpCycleContext {
    public View mRootView;
    public UserManage userManage;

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

    /**
     * 懒加载
     */
    public View curView = null;

    /**
     * Set to true just before initLazyView is called and never reset, so the load happens at most
     * once per instance, however often visibility changes.
     */
    Boolean isLoad = false;

    /**
     * Starts false and changes only through setUserVisibleHint, so a fragment that never receives
     * that call never loads.
     */
    boolean isVisibleToUser;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        isLoad();
    }

    private void isLoad() {
        // Uses the non-short-circuit &, so every operand is evaluated; with booleans the result is
        // the same as with &&. For example, onActivityCreated while hidden does nothing, a later
        // setUserVisibleHint(true) loads, and any further hide/show cycle does nothing.
        if ((curView != null) & isVisibleToUser & !isLoad) {
            isLoad = true;

            initLazyView();
        }
    }

    /**
     * 初始化数据
     */
    protected abstract void initLazyView();

    protected LinearLayout ll_no_data;

    /**
     * 初始化空数据时界面
     *
     * @param view
     * @param res
     */
    protected void initNoData(View view, int res) {
        // Both ids must exist in the view, or the next call throws. The panel starts hidden until
        // the subclass finds it has no data.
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
     * The first press, or any press more than 2000 ms after the last tip, shows the tip and
     * records the time; a press within 2000 ms goes to the home screen.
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
     * Brings up the home screen without finishing the activity, so the app keeps running in the
     * background.
     */
    public void backHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        _mActivity.startActivity(intent);
    }
}

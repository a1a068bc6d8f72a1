/*
 * Shows the current user's blocked contacts in a pull-to-refresh list. Loading takes two steps.
 * postData asks the RongIM client for the blacklist IDs and joins them into one comma-separated
 * string. getData then posts that string to the user-info endpoint, and its reply replaces the
 * adapter's list. The adapter is created once per fragment instance, so a rebuilt view reuses the
 * rows already loaded instead of fetching again. Both the refresh and load-more gestures rerun the
 * whole two-step load, and each path ends by stopping the list's spinners.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.MyBlackAdapter;
import com.lorvorix.xianzhi.entity.UserInfoBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class MyBlackBackFragment extends BaseBackFragment {
    XRecyclerView xrv_data;
    /**
     * Kept across view recreation; null means no load has been started yet for this fragment
     * instance.
     */
    MyBlackAdapter myBlackAdapter;

    public static MyBlackBackFragment newInstance() {
        return new MyBlackBackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_r, container, false);
        initToolbarNav(view);
        setTitle("已屏蔽的人");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first onActivityCreated call fetches; later calls just reattach the existing
        // adapter with the rows it already holds.
        if (null == myBlackAdapter) {
            myBlackAdapter = new MyBlackAdapter(_mActivity);
            postData(true);
        }

        // Depends on initView having bound xrv_data in onCreateView and on the adapter existing,
        // so it must stay after the null check above.
        xrv_data.setAdapter(myBlackAdapter);
    }

    private void initView(View view) {
        xrv_data = (XRecyclerView) view.findViewById(R.id.xrv_data);
        //1.设置layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        //设置下拉刷新与加载更多进度条样式
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more run the same full reload; there is no paging, so load-more
                // replaces the list instead of appending to it.
                postData(false);
            }

            @Override
            public void onLoadMore() {
                postData(false);
            }
        });
    }

    private void initListener() {
    }

    private void postData(Boolean isShowTip) {
        RongIM.getInstance().getBlacklist(new RongIMClient.GetBlacklistCallback() {
            @Override
            public void onSuccess(String[] userIds) {
                if (userIds != null) {
                    // Joins the IDs with commas, e.g. ["a","b","c"] becomes "a,b,c": the first ID
                    // is taken as is and each later one is prefixed with a comma.
                    String ids = "";
                    for (int i = 0; i < userIds.length; i++) {
                        if (i == 0) {
                            ids = userIds[i];
                        } else {
                            ids = ids + "," + userIds[i];
                        }
                    }
                    getData(ids);
                } else {
                    // With no ID list there is no second request, so the spinners have to be
                    // stopped here; otherwise onFinish in getData stops them.
                    xrv_data.refreshComplete();
                    xrv_data.loadMoreComplete();
                }
            }

            // A failed blacklist lookup stops the spinners, as a null list does, and the user is
            // told.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                xrv_data.refreshComplete();
                xrv_data.loadMoreComplete();
                BaseCommon.tip(_mActivity, "网络连接失败");
            }
        });
    }

    private void getData(String ids) {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.addFormDataPart("ids", ids);
        params.md5Sign();
        HttpRequest.post("https://api.example/users/info", params, new MyJsonHttpRequestCallback(_mActivity, false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Rows are rebuilt only when code is 200; any other code leaves the adapter's
                // previous list in place, though onFinish still redraws it.
                if (200 == jsonObject.getInteger("code")) {
                    try {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Clearing first makes each successful reply replace the list, so repeated
                        // refreshes do not duplicate rows.
                        myBlackAdapter.getData().clear();
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject userJSON = dataArray.getJSONObject(i);
                            String userId = userJSON.getString("userId");
                            // 跳过系统账号
                            if (userId.equals("systemType1") || userId.equals("systemType2")
                                    || userId.equals("systemType3") || userId.equals("systemType4")) {
                                continue;
                            } else {
                                UserInfoBean userInfoBean = new UserInfoBean();
                                userInfoBean.setUserId(userJSON.getString("userId"));
                                userInfoBean.setName(userJSON.getString("name"));
                                userInfoBean.setFaceUrl(userJSON.getString("faceUrl"));
                                myBlackAdapter.getData().add(userInfoBean);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure part-way through leaves the list cleared and holding
                        // only the rows added before the failure.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                xrv_data.refreshComplete();
                xrv_data.loadMoreComplete();
                // Runs when the request ends, whether it succeeded or failed, so the spinners stop
                // and the adapter is redrawn from whatever getData now holds.
                myBlackAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Main host activity: it loads MainFragment as the root, starts ChatService for a logged-in user
 * and checks for app updates. It also acts as a hub. onActivityResult passes QQ SDK results to its
 * listeners and turns QR-scan and image-picker results into EventBus events for the fragments. Its
 * subscribers react to network state, QQ login requests, login/logout (starting or stopping
 * ChatService) and completed shares, which are reported to the server. The EventBus registration
 * made in onCreate is undone in onDestroy, and pending HTTP tasks are cancelled there.
 */
package com.lorvorix.xianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment.home.MainFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish.PublishGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ComplainBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.service.ChatService;
import com.lorvorix.xianzhi.update_view.eventbus.AgainPublishEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.LoginStatusChangeEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.LogoutEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.NetworkStateEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.PublishPicEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.QQLoginEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.QRcodeEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.ReportEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UploadingShareEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UserAvatarEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.util.BaseUIListener;
import com.lorvorix.xianzhi.util.Version;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import indi.shengl.util.BaseCommon;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends SupportActivity implements HttpCycleContext {
    public static final int REQUEST_CODE = 111;//二维码解析
    /**
     * Despite their RESULT_ names, these three constants are matched against requestCode in
     * onActivityResult.
     */
    public static final int RESULT_AVATAR = 1001;//头像
    public static final int RESULT_PUBLISH_PIC = 1002;//选择图片
    public static final int RESULT_Report = 1003;//投诉举报
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity activity;
    /**
     * Unique per instance through hashCode; getHttpTaskKey hands it to OkHttpFinal so that
     * onDestroy can cancel every request made with this activity as its HttpCycleContext.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + this.hashCode();
    TextView tv_no_data_tip;
    public UserManage userManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        // Registered before anything can post to it; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userManage = UserManage.getUserManage(MainActivity.this);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);
        tv_no_data_tip.setVisibility(View.GONE);
        // Only on first creation, so a restored activity does not get a second root fragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
        // This covers users who are already logged in at startup; users who log in later get the
        // service from onLoginEvent.
        if (userManage.userInfo.getLogin()) {
            Intent intent = new Intent(this, ChatService.class);
            startService(intent);
        }
        //获取升级信息
        getVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ 登录
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // The SDK request codes are checked before and regardless of resultCode, so the SDK
            // can report cancel or error to the listener as well as success.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // QQ 分享
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        // QQ 空间分享
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qZoneShareListener);
        }

        // Results from this app's own screens are acted on only when they succeed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    //处理扫描结果（在界面上显示）
                    if (null != data) {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) {
                            return;
                        }
                        // result_type 1 carries decoded text, which is posted only if it is
                        // non-empty; 2 means no code was found and only shows a tip.
                        if (bundle.getInt("result_type") == 1) {
                            String result = bundle.getString("result_string");
                            if (!TextUtils.isEmpty(result)) {
                                EventBus.getDefault().post(new QRcodeEvenBus(result));
                            }
                        } else if (bundle.getInt("result_type") == 2) {
                            BaseCommon.tip(MainActivity.this, "未识别到二维码");
                        }
                    }
                    break;
                case RESULT_AVATAR:
                    String path = data.getStringExtra("path");
                    EventBus.getDefault().post(new UserAvatarEvenBus(path));
                    break;
                case RESULT_PUBLISH_PIC:
                    ArrayList<String> paths = data.getStringArrayListExtra("path");
                    // If the publish screen is showing, the paths go straight to it. Otherwise
                    // they are joined into one comma-separated string and sent as a re-publish
                    // event, with empty strings and 0 for the other fields.
                    if (PublishGoodsBackFragment.isShow) {
                        PublishPicEvenBus publishPicEvenBus = new PublishPicEvenBus();
                        publishPicEvenBus.setPaths(paths);
                        EventBus.getDefault().post(publishPicEvenBus);
                    } else {
                        String pics = "";
                        // Join: ["a.jpg", "b.jpg", "c.jpg"] becomes "a.jpg,b.jpg,c.jpg", because
                        // only the first element is taken without a leading comma.
                        for (int i = 0; i < paths.size(); i++) {
                            if (i == 0) {
                                pics = paths.get(i);
                            } else {
                                pics = pics + "," + paths.get(i);
                            }
                        }
                        EventBus.getDefault().post(new AgainPublishEvenBus("", "", pics, 0));
                    }
                    break;
                case RESULT_Report:
                    ArrayList<String> pathReport = data.getStringArrayListExtra("path");
                    // Report photos are delivered only while the complaint screen is shown;
                    // otherwise they are dropped.
                    if (ComplainBackFragment.isShow) {
                        ReportEvenBus reportEvenBus = new ReportEvenBus();
                        reportEvenBus.setPaths(pathReport);
                        EventBus.getDefault().post(reportEvenBus);
                    }
                    break;
            }
        }
    }

    /**
     * 获取升级信息
     */
    private void getVersion() {
        // The activity serves both as the Context and as the HttpCycleContext, so the version
        // request is cancelled in onDestroy along with the others.
        new Version(this, this,false).getVersionInfo();
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(NetworkStateEvenBus e) {
        if (e.getConnectivity()) {
            tv_no_data_tip.setVisibility(View.GONE);
        } else {
            tv_no_data_tip.setVisibility(View.VISIBLE);
        }
    }

    String mAppid = "YOUR_QQ_APP_ID";
    /**
     * Created lazily on the first QQ login event and then reused; it is static so that the share
     * listeners and other screens reach the same instance.
     */
    public static Tencent mTencent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginEvent(QQLoginEvenBus e) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, this);
        }
        // The result comes back through onActivityResult, which forwards it to loginListener.
        mTencent.login(this, "all", loginListener);
    }

    private UserInfo mInfo = null;
    /**
     * The SDK calls doComplete only after BaseUiListener.onComplete has discarded null and empty
     * responses.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            try {
                String token = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");
                // Token and openid are stored only when all three values are non-empty; otherwise
                // the user-info request below runs with whatever token mTencent already holds.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                    userManage.userInfo.setOpenid(openId);
                    userManage.userInfo.setAccess_token(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInfo = new UserInfo(MainActivity.this, mTencent.getQQToken());
            // The profile result goes to the separate util class BaseUIListener, which differs
            // from the inner BaseUiListener only in letter case.
            mInfo.getUserInfo(new BaseUIListener(MainActivity.this, "get_simple_userinfo"));
        }
    };

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            // The cast assumes the SDK always delivers a JSONObject; any other type would throw
            // here.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete(jsonResponse);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginStatusChangeEvenBus e) {
        Intent intent = new Intent(this, ChatService.class);
        startService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvenBus e) {
        stopService(new Intent(this, ChatService.class));
    }


    /**
     * Both share listeners act only on success, posting UploadingShareEvenBus, which this activity
     * handles in UploadingShare to report the share.
     */
    public static IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            EventBus.getDefault().post(new UploadingShareEvenBus());
        }

        @Override
        public void onError(UiError uiError) {
        }
    };

    public static IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            EventBus.getDefault().post(new UploadingShareEvenBus());
        }

        @Override
        public void onError(UiError uiError) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UploadingShare(UploadingShareEvenBus e) {
        uploading();
    }

    /**
     * Reads the pending share details that other screens left in UserManage's static fields, signs
     * them and posts them. The fields are cleared before the response arrives, so each share is
     * reported once.
     */
    public void uploading() {
        MyRequestParams params = new MyRequestParams(this, this);
        params.addFormDataPart("platform", UserManage.platform);
        // goodsId is sent only when it is non-empty, while platform and type are always sent.
        if (UserManage.goodsId.length() > 0) {
            params.addFormDataPart("goodsId", UserManage.goodsId);
        }
        params.addFormDataPart("type", UserManage.type);
        // Signs after all parts have been added, so the signature covers every field.
        params.md5Sign();
        UserManage.platform = "";
        UserManage.goodsId = "";
        UserManage.type = "";
        HttpRequest.post("https://api.shareapp.example//share/thirdParty", params, new MyJsonHttpRequestCallback(this, false) {
            @Override
            protected void onSuccess(com.alibaba.fastjson.JSONObject jobject) {
                super.onSuccess(jobject);
            }
        });
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any request still running under this activity's task key, so no callback arrives
        // after destruction.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}

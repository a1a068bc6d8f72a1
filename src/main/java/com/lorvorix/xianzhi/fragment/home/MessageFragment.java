/*
 * Shows the RongIM conversation list for private and system conversations inside this fragment,
 * and fills RongIM's user cache with names and avatars fetched from the server. The list is built
 * on lazy init, 200 ms later through a Handler, and only once, because the fragment field guards
 * the build; onDestroy clears the Handler so a pending build does not run. Once the list is added,
 * the current conversations are read, and the current user plus every conversation target are
 * requested in one getData call. messageUser requests a single user the same way.
 */
package com.lorvorix.xianzhi.fragment.home;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.rongyun.MyAdapter;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.MessageUserEvenBus;

import indi.shengl.util.BaseCommon;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.SubConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息Fragment
 */

public class MessageFragment extends BaseFragment {

    /**
     * Stays null until the first delayed build; the null check in the runnable keeps later lazy
     * inits from adding a second list.
     */
    private ConversationListFragment fragment;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Static, so the adapter of the last list built can be reached without a fragment instance. It
     * is replaced each time a new list is built.
     */
    public static MyAdapter adapter;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it, which is
     * where the delayed build runs.
     */
    private Handler handler = new Handler();

    public static MessageFragment newInstance() {

        Bundle args = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_rongyun, container, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The conversation list is set up from lazy init rather than from onCreateView.
        initFragment(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lazy init waits 200 ms before it builds the list. If the fragment is destroyed within that
     * window, onDestroy removes the runnable, so it never commits to a destroyed child manager.
     */
    public void initFragment(Bundle savedInstanceState) {
        //传入的FragmentManager是SupportFragment所持有的ChildFragmentManager。
        manager = getChildFragmentManager();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * 判断是否是第一次加载Fragment
                 * 不是就不生成新的
                 */
                if (fragment == null) {
                    fragment = new SubConversationListFragment();
                    adapter = new MyAdapter(RongContext.getInstance());
                    fragment.setAdapter(adapter);

                    // The URI carries this app's package and turns on the private and system
                    // conversation types as query parameters. The list reads which conversations
                    // to show from it, so it is set before the fragment is added.
                    Uri uri = Uri.parse("rong://" + _mActivity.getApplicationInfo().packageName).buildUpon()
                            .appendPath("subconversationlist")
                            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "true")
                            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                            .build();


                    //必要操作
                    fragment.setUri(uri);
                    transaction = manager.beginTransaction();
                    // A list the child manager restored (after a rotation) is taken out, so the
                    // new one does not show the conversations a second time.
                    Fragment restored = manager.findFragmentByTag(ConversationListFragment.class.getSimpleName());
                    if (restored != null) {
                        transaction.remove(restored);
                    }
                    // Added under the same tag the restore check looks up, so a later recreation
                    // finds it and replaces it.
                    transaction.add(R.id.rong_content, fragment, ConversationListFragment.class.getSimpleName());
                    transaction.commit();


                    // Names are fetched apart from showing the list; conversations get names and
                    // avatars once getData refreshes the cache.
                    RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                        @Override
                        public void onSuccess(List<Conversation> conversations) {
                            if (!BaseCommon.empty(conversations)) {
                                // ids starts with the current user and appends each target; for
                                // example, uid 5 with targets "a" and "b" gives "5,a,b". An empty
                                // result sends no request.
                                String ids = "" + userManage.userInfo.getUid();
                                for (int i = 0; i < conversations.size(); i++) {
                                    ids = ids + "," + conversations.get(i).getTargetId();
                                }
                                getData(ids);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });




                }
            }
        }, 200);
    }

    /**
     * Posts the comma-separated ids as a signed form and, on code 200, caches every returned user
     * in RongIM. An exception on one entry skips the entries after it.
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
                            // An entry without faceUrl is cached without a picture.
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
        // Requests only the event's user, unlike MainFragment's handler, which also adds the
        // current user.
        getData(user.getUserId());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, including the
        // delayed build.
        handler.removeCallbacksAndMessages(null);
    }

}

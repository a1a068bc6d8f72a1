/*
 * Builds a static about screen inside the swipe-back fragment stack. onCreateView inflates the
 * layout, sets up the toolbar and title, binds two rows and a version label, attaches click
 * handlers, and wraps the view with attachToSwipeBack so it can be dismissed by swiping. Each row
 * pushes an in-app web view fragment that shows a fixed document page.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.webView.WebViewBackFragment;
import com.lorvorix.xianzhi.util.SpocketHelper;

import indi.shengl.widget.LinearLayoutView.MyLinearLayoutView;

public class AboutUsBackFragment extends BaseBackFragment {
    MyLinearLayoutView ll_user_agreement;
    MyLinearLayoutView ll_user_convention;
    TextView tv_versions;

    public static AboutUsBackFragment newInstance() {
        return new AboutUsBackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_about_us, container, false);
        initToolbarNav(view);
        setTitle("关于闲之");

        // initView must run before initListener, because the listeners are set on the row fields
        // it assigns; in the other order those fields would still be null.
        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        ll_user_agreement = (MyLinearLayoutView) view.findViewById(R.id.ll_user_agreement);
        ll_user_convention = (MyLinearLayoutView) view.findViewById(R.id.ll_user_convention);

        ll_user_agreement.setTitle("闲之用户协议");
        ll_user_convention.setTitle("闲之公约");

        tv_versions = (TextView) view.findViewById(R.id.tv_versions);
        // The label is the app name followed by a space and whatever
        // SpocketHelper.getPackageVersion returns for the hosting activity.
        tv_versions.setText("闲之 " + SpocketHelper.getPackageVersion(_mActivity));
    }

    private void initListener() {
        ll_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start pushes the web view fragment on top of this one, so going back or swiping
                // returns to this screen.
                start(WebViewBackFragment.newInstance("http://docs.example/html/UserAgreement/user_agreement.html"));
            }
        });
        ll_user_convention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(WebViewBackFragment.newInstance("http://docs.example/html/UserAgreement/user_convention.html"));
            }
        });
    }
}

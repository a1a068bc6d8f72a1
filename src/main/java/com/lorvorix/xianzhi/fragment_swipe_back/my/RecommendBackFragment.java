/*
 * Shows a fixed recommendation sentence built from the app name, and a button that passes the same
 * sentence to the system share sheet as plain text.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;

/**
 * 推荐给好友：一段推荐语，按钮用系统分享把它发给好友。
 */
public class RecommendBackFragment extends BaseBackFragment {

    TextView tv_recommend, tv_share;

    public static RecommendBackFragment newInstance() {
        return new RecommendBackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_recommend, container, false);

        initToolbarNav(view);
        setTitle("推荐");

        // Declared final so the click listener can capture it, which keeps the shown text and the
        // shared text identical.
        final String text = "我在用「" + getString(R.string.app_name) + "」，闲置的东西送给需要的人，快来一起玩吧！";
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_recommend.setText(text);

        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // Wrapping the intent in a chooser makes the system show the app picker on every
                // tap instead of going straight to a saved default.
                startActivity(Intent.createChooser(intent, "推荐给好友"));
            }
        });

        return attachToSwipeBack(view);
    }
}

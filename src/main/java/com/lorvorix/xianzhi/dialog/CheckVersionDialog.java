/*
 * Version-check prompt with a title, a message, a neglect area and cancel/confirm buttons whose
 * taps are forwarded to an IClickCallback. Constructors store the optional texts first and then
 * call init, which inflates the layout, binds the views and applies any non-empty text.
 * isForceUpdata switches to forced mode: the dialog can no longer be cancelled, the cancel button
 * disappears, and the back key becomes a two-press exit to the home screen instead of closing the
 * dialog.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;

import indi.shengl.util.BaseCommon;

public class CheckVersionDialog extends Dialog implements View.OnClickListener {

    private Button cancel, confim;
    private TextView ht_content, ht_title;
    private ImageView iv_neglect;
    private RelativeLayout rl_neglect;
    private String mContent;
    private String mTitle;
    private IClickCallback iClickCallback;
    Context mContext;

    public static final int INTERVAL = 2000;// 两次返回键间隔（ms）
    private boolean isForceUpdata = false;
    private long mExitTime;

    public interface IClickCallback {
        void onNeglect();

        void onCancel();

        void onConfirm();
    }

    public CheckVersionDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        init();
    }

    public CheckVersionDialog(Context context, String content) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        mContent = content;
        init();
    }

    public CheckVersionDialog(Context context, String content, String title) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        mContent = content;
        mTitle = title;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_check_version);
        // Clears the window background so only the layout's own drawn shape appears around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ht_title = (TextView) findViewById(R.id.tv_message_title);
        ht_content = (TextView) findViewById(R.id.tv_message_content);
        rl_neglect = (RelativeLayout) findViewById(R.id.rl_neglect);
        iv_neglect = (ImageView) findViewById(R.id.iv_neglect);
        cancel = (Button) findViewById(R.id.btn_cancel);
        confim = (Button) findViewById(R.id.btn_confim);

        rl_neglect.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confim.setOnClickListener(this);

        if (!BaseCommon.empty(mContent)) {
            setMsg(mContent);
        }
        if (!BaseCommon.empty(mTitle)) {
            setTitle(mTitle);
        }

    }

    public void setConfirmButtonText(String str) {
        confim.setText(str);
    }

    public void setMsg(String content) {
        mContent = content;
        ht_content.setText(mContent);
    }

    /**
     * This overload takes String, so a String argument lands here and writes the layout's title
     * TextView rather than the window title set by Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        mTitle = title;
        ht_title.setText(mTitle);
    }

    public void setCancelBackgound(int res) {
        cancel.setBackgroundResource(res);
    }

    public void setConfimBackgound(int res) {
        confim.setBackgroundResource(res);
    }

    public void setNeglectBackgound(boolean noTip) {

    }

    public void setClickCallback(IClickCallback iClickCallback) {
        this.iClickCallback = iClickCallback;
    }

    /**
     * Routes taps by view id to the callback; setClickCallback has to be called before any of the
     * three views is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_neglect:
                iClickCallback.onNeglect();
                break;
            case R.id.btn_cancel:
                iClickCallback.onCancel();
                break;
            case R.id.btn_confim:
                iClickCallback.onConfirm();
                break;
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Forced mode blocks back-key and outside-touch cancellation and hides the cancel button;
     * passing false restores both and shows the button again.
     */
    public void isForceUpdata(boolean force) {
        setCancelable(!force);
        setCanceledOnTouchOutside(!force);
        isForceUpdata = force;
        if (isForceUpdata) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (isForceUpdata) {
            exit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Back presses more than INTERVAL apart only show a tip and restart the timer, while a second
     * press within it leaves for home. Because mExitTime starts at 0, the first press always shows
     * the tip; presses at 10000 and 11500 ms differ by 1500, so the second one calls backHome.
     */
    protected void exit() {
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {

            BaseCommon.tip(mContext, "再按一次  退出程序");

            mExitTime = System.currentTimeMillis();
        } else {
            backHome();
        }
    }

    /**
     * Launches the home screen; NEW_TASK is set because the stored context need not be an
     * Activity. The dialog itself stays open.
     */
    public void backHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
    }
}

/*
 * Two-button confirmation dialog with a title, a message and a neglect area, where each tap is
 * forwarded to an IClickCallback. Constructors set the optional texts before init inflates the
 * delete-comment layout, so init can apply any that are non-empty, and the setters change them
 * afterwards. Back presses and outside touches keep the standard Dialog behaviour.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;

import indi.shengl.util.BaseCommon;

public class DeleteCommDialog extends Dialog implements View.OnClickListener {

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

    public DeleteCommDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        init();
    }

    public DeleteCommDialog(Context context, String content) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        mContent = content;
        init();
    }

    public DeleteCommDialog(Context context, String content, String title) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        mContent = content;
        mTitle = title;
        init();
    }

    /**
     * The layout must be set before the view lookups below, or findViewById would find nothing.
     */
    private void init() {
        setContentView(R.layout.dialog_delete_comment);
        // A transparent window background lets only the layout's drawn shape show.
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

        // Texts that BaseCommon.empty rejects are skipped, keeping whatever the layout declares.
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
     * String overload of setTitle: it writes the title TextView, not the window title that
     * Dialog.setTitle(CharSequence) sets.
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

    /**
     * Must be set before any tap, since onClick calls it without a null check.
     */
    public void setClickCallback(IClickCallback iClickCallback) {
        this.iClickCallback = iClickCallback;
    }

    /**
     * Dispatches by view id: the neglect area, cancel and confirm map to onNeglect, onCancel and
     * onConfirm. onClick itself never dismisses the dialog.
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

    /**
     * Ignores calls while hidden, so callbacks may dismiss without checking state.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

}

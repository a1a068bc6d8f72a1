/*
 * Full-screen dialog showing the comment layout; dismiss only reaches the base class while the
 * dialog is showing, so extra dismiss calls do nothing.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorvorix.xianzhi.R;

public class CommentDialog extends Dialog {
    Context mContext;

    public CommentDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.mContext = context;
        setContentView(R.layout.dialog_comment);
        initView();
    }


    private void initView() {

    }


    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

}

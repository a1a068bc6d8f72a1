/*
 * Full-screen themed dialog that sets no layout; its dismiss override ignores calls while the
 * dialog is not showing, so repeated or early dismissals do nothing.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorvorix.xianzhi.R;

public class AddressesDialog extends Dialog {
    Context mContext;

    public AddressesDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.mContext = context;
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

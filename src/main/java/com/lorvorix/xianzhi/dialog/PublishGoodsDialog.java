/*
 * Full-screen dialog hosting a ShareView with a close icon. Both the icon and the ShareView
 * callback close the dialog, and the dismiss override skips the base call when the dialog is not
 * showing, so closing twice does nothing.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.widget.ShareView;

public class PublishGoodsDialog extends Dialog {
    Context mContext;
    /**
     * Public and bound in initView, so it is set once the constructor returns.
     */
    public ShareView share_view;
    ImageView iv_close;

    public PublishGoodsDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.mContext = context;
        setContentView(R.layout.dialog_publish_goods);
        initView();
    }


    private void initView() {
        share_view = (ShareView) findViewById(R.id.share_view);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share_view.setCallBack(new ShareView.CallBack() {
            @Override
            public void callBack() {
                dismiss();
            }
        });

    }


    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

}

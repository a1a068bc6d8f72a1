/*
 * Three-choice dialog: the constructor inflates a layout with a title, a message and three
 * buttons, all wired to this class's onClick. A tap closes the dialog and then reports 1, 2 or 3
 * to the listener registered with setOnClickListener; with no listener the dialog just closes.
 * Getters hand out the views so callers can set the title, the message and the button labels.
 */
package com.lorvorix.xianzhi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;

public class ListTipDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    TextView tv_title, tv_message_content;
    Button btn_type_1, btn_type_2, btn_type_3;
    /**
     * The declared type is this class's nested OnClickListener, not View's or DialogInterface's.
     */
    OnClickListener onClickListener;

    public ListTipDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.mContext = context;
        setContentView(R.layout.dialog_list_tip);
        initView();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message_content = (TextView) findViewById(R.id.tv_message_content);

        btn_type_1 = (Button) findViewById(R.id.btn_type_1);
        btn_type_2 = (Button) findViewById(R.id.btn_type_2);
        btn_type_3 = (Button) findViewById(R.id.btn_type_3);
        btn_type_1.setOnClickListener(this);
        btn_type_2.setOnClickListener(this);
        btn_type_3.setOnClickListener(this);
    }

    public TextView getTv_title() {
        return tv_title;
    }

    /**
     * Setters only replace the stored reference; the replacement is not put into the layout and
     * gets no click listener from this class.
     */
    public void setTv_title(TextView tv_title) {
        this.tv_title = tv_title;
    }

    public TextView getTv_message_content() {
        return tv_message_content;
    }

    public void setTv_message_content(TextView tv_message_content) {
        this.tv_message_content = tv_message_content;
    }

    public Button getBtn_type_1() {
        return btn_type_1;
    }

    public void setBtn_type_1(Button btn_type_1) {
        this.btn_type_1 = btn_type_1;
    }

    public Button getBtn_type_2() {
        return btn_type_2;
    }

    public void setBtn_type_2(Button btn_type_2) {
        this.btn_type_2 = btn_type_2;
    }

    public Button getBtn_type_3() {
        return btn_type_3;
    }

    public void setBtn_type_3(Button btn_type_3) {
        this.btn_type_3 = btn_type_3;
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Ignores calls while hidden, which matters because onClick dismisses before notifying.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Each case dismisses first and notifies second; the reported number follows the button, so
     * btn_type_2 gives 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_type_1:
                dismiss();
                if (null != onClickListener) {
                    onClickListener.onClick(1);
                }
                break;
            case R.id.btn_type_2:
                dismiss();
                if (null != onClickListener) {
                    onClickListener.onClick(2);
                }
                break;
            case R.id.btn_type_3:
                dismiss();
                if (null != onClickListener) {
                    onClickListener.onClick(3);
                }
                break;
        }
    }

    /**
     * Receives the chosen button number, from 1 to 3.
     */
    public interface OnClickListener {
        void onClick(int type);
    }

}

/*
 * Shows a full-screen bottom sheet with one report option and a confirm button, and reports each
 * tap to an optional listener as an int. The constructor inflates the layout, sets up the window,
 * finds the views and then attaches the listeners, which depend on those views. Unlike the chat
 * sheet, showPop displays the window immediately with no lookup first.
 */
package com.lorvorix.xianzhi.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;

public class ReportPopupWindow extends PopupWindow {


    private Context mContext;
    private View view;
    OnClickListener onClickListener;
    View curView;

    public ReportPopupWindow(Context mContext) {
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_report, null);
        initPopup();
        initView();
        initListener();
    }


    public void showPop(View view) {
        curView = view;
        showAtLocation(curView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initPopup() {
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // Matching the parent in both directions lets v_bg span the screen under the dimmed ARGB
        // background, so taps on it close the sheet.
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.pop_anim);
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int operateType);
    }


    View v_bg;
    TextView tv_operate;
    Button btn_confirm;

    private void initView() {
        v_bg = view.findViewById(R.id.v_bg);

        tv_operate = (TextView) view.findViewById(R.id.tv_operate);

        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

    }

    private void initListener() {
        tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option dismisses and reports 1, the confirm button reports 3, and a tap on
                // v_bg dismisses without any report, so a listener only ever sees 1 or 3.
                dismiss();
                onClickConfirm(1);
            }
        });

        v_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickConfirm(3);

            }
        });


    }

    private void onClickConfirm(int operateType) {
        // Without a listener the taps still dismiss the sheet but report nothing.
        if (onClickListener != null) {
            onClickListener.onClick(operateType);
        }
    }


}

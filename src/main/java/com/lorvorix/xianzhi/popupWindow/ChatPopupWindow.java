/*
 * Shows a full-screen bottom sheet of actions for one chat target id and reports the chosen action
 * to a caller-supplied listener as an int. The constructor inflates the layout, then configures
 * the window, finds the views and wires the listeners, in that order, since initListener uses the
 * views that initView assigns. Each call to showPop asks RongIM for the target's blacklist state.
 * It then shows either option 1 or option 3 to match that state, and only after that displays the
 * window.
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

import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.lorvorix.xianzhi.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ChatPopupWindow extends PopupWindow {

    String mTargetId = "";
    HttpCycleContext cycleContext;
    private Context mContext;
    private View view;
    OnClickListener onClickListener;
    View curView;

    public ChatPopupWindow(Context mContext, String mTargetId) {
        this.mContext = mContext;
        // Inflated with a null parent, so the root's own layout attributes are ignored and the
        // size comes from setWidth and setHeight in initPopup.
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_chat, null);
        this.mTargetId = mTargetId;
        initPopup();
        initView();
        initListener();
    }


    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    public void showPop(View view) {
        curView =   view;
        // The lookup is asynchronous: the window appears only inside onSuccess, so showPop returns
        // before anything is visible, and if onError fires the sheet is not shown. curView is kept
        // in a field for use in that later callback.
        RongIM.getInstance().getBlacklistStatus(mTargetId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                blacklistStatus.getValue();
                // Example: for a target not in the blacklist, option 1 is shown and option 3
                // hidden; for any other status it is the reverse. Exactly one of 1 and 3 is
                // visible, while option 2 keeps its layout visibility.
                if(RongIMClient.BlacklistStatus.NOT_IN_BLACK_LIST == blacklistStatus) {
                    tv_operate1.setVisibility(View.VISIBLE);
                    tv_operate3.setVisibility(View.GONE);
                }else{
                    tv_operate1.setVisibility(View.GONE);
                    tv_operate3.setVisibility(View.VISIBLE);
                }
                showAtLocation(curView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });

    }

    private void initPopup() {
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // Both dimensions match the parent so v_bg can cover the screen behind the options; its
        // listener dismisses the sheet on tap.
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // ARGB colour with alpha 0xb0 over black, dimming the screen behind the sheet.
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
    TextView tv_operate1;
    TextView tv_operate2;
    TextView tv_operate3;
    Button btn_confirm;

    private void initView() {
        v_bg = view.findViewById(R.id.v_bg);

        tv_operate1 = (TextView) view.findViewById(R.id.tv_operate1);
        tv_operate2 = (TextView) view.findViewById(R.id.tv_operate2);
        tv_operate3 = (TextView) view.findViewById(R.id.tv_operate3);

        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

    }

    private void initListener() {
        tv_operate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses first and then reports the 1, 2 or 3 that matches its
                // view; nothing is reported if no listener was set.
                dismiss();
                onClickConfirm(1);
            }
        });
        tv_operate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickConfirm(2);
            }
        });
        tv_operate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickConfirm(3);
            }
        });
        v_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The cancel button only closes the sheet, as the background does.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void onClickConfirm(int operateType) {
        if (onClickListener != null) {
            onClickListener.onClick(operateType);
        }
    }

}

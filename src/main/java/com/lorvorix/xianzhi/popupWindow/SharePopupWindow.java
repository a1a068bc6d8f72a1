/*
 * Shows a full-screen bottom sheet holding a ShareView and a confirm button. The constructor does
 * not keep the Context; it only inflates the layout, then configures the window, finds the views
 * and attaches the listeners, in that order. ShareData forwards the share content to the ShareView
 * and registers a callback that closes the sheet when the ShareView reports back. The confirm
 * button closes the sheet and reports 3 to an optional listener.
 */
package com.lorvorix.xianzhi.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.widget.ShareView;

public class SharePopupWindow extends PopupWindow {


    private View view;
    OnClickListener onClickListener;
    View curView;

    public SharePopupWindow(Context mContext) {
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null);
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

    ShareView share_view;
    View v_bg;
    Button btn_confirm;

    private void initView() {
        v_bg = view.findViewById(R.id.v_bg);
        share_view = (ShareView) view.findViewById(R.id.share_view);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

    }

    private void initListener() {

        // Tapping v_bg only dismisses; no operation number is reported for it.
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
                // 3 is the only value this sheet ever passes to the listener.
                onClickConfirm(3);
            }
        });


    }


    /**
     * Works only after construction, since share_view is assigned in initView. Each call replaces
     * the ShareView's callback with one that dismisses this window, and the data reaches the
     * ShareView at once, so it can be called before showPop.
     */
    public void ShareData(Activity activity, String shareTitle, String shareSummary, String shareTargetUrl, String shareImageUrl) {
        share_view.ShareData(activity, shareTitle, shareSummary, shareTargetUrl, shareImageUrl);
        share_view.setCallBack(new ShareView.CallBack() {
            @Override
            public void callBack() {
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

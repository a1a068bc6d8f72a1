/*
 * Callback base for JSON requests that adds user feedback around the request lifecycle. onStart
 * may open a modal "loading" dialog, onFailure shows a network error tip, and onFinish closes and
 * forgets the dialog. Every UI step first checks that the activity is still alive. The dialog
 * field is the only state shared between these calls.
 */
package com.lorvorix.xianzhi.network;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import indi.shengl.util.BaseCommon;

/**
 * 请求回调：请求进行中显示“加载中...”（showTip 为 true 时），失败时提示“网络连接失败”。
 * 返回的 {code,msg,data} 原样交给 onSuccess。activity 可以为 null，此时不显示任何提示。
 */
public abstract class MyJsonHttpRequestCallback extends JsonHttpRequestCallback {

    private final Activity activity;
    private final boolean showTip;
    /**
     * Non-null only between an onStart that showed a dialog and the next onFinish.
     */
    private Dialog loadingDialog;

    public MyJsonHttpRequestCallback(Activity activity) {
        this(activity, true);
    }

    public MyJsonHttpRequestCallback(Activity activity, boolean showTip) {
        this.activity = activity;
        this.showTip = showTip;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When showTip is false or the activity is gone, no dialog is made, and onFinish then has
        // nothing to close.
        if (showTip && isAlive()) {
            loadingDialog = createLoadingDialog();
            loadingDialog.show();
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        super.onFailure(errorCode, msg);
        if (isAlive()) {
            // Fixed text for every failure; errorCode and msg only reach the superclass.
            BaseCommon.tip(activity, "网络连接失败");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (loadingDialog != null) {
            // A dialog whose activity is finishing or destroyed is not dismissed, but the
            // reference is still dropped below.
            if (loadingDialog.isShowing() && isAlive()) {
                loadingDialog.dismiss();
            }
            // Cleared in all cases so that a later onStart on the same callback builds a fresh
            // dialog.
            loadingDialog = null;
        }
    }

    private boolean isAlive() {
        // Also the null guard for activity, since every UI step goes through this check first.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private Dialog createLoadingDialog() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts 16dp to pixels; at density 2.0 this gives 32px.
        int padding = (int) (16 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Not cancelable, so the user cannot close it; only onFinish does.
        dialog.setCancelable(false);
        return dialog;
    }
}

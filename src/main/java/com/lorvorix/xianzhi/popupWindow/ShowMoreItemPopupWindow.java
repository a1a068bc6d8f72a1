/*
 * Shows a small wrap-content popup menu inflated from menu_context, with a translucent dark
 * background and the pop_anim animation. Tapping either of its two text items dismisses the popup
 * and reports a number to the registered OnClickListener: 1 for tv_not_get, 2 for
 * tv_query_logistics. The constructor must run initView before initListener, because the listeners
 * are attached to the views that initView looks up.
 */
package com.lorvorix.xianzhi.popupWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;

@SuppressLint("InflateParams")
public class ShowMoreItemPopupWindow extends PopupWindow {

	private View view;
	private Context mContext;
	TextView tv_not_get, tv_query_logistics;
	OnClickListener onClickListener;
	View curView, v_bg;

	@SuppressLint("InflateParams")
	public ShowMoreItemPopupWindow(Context mContext) {
		this.mContext = mContext;
		view = LayoutInflater.from(mContext).inflate(R.layout.menu_context, null);
		initPopup();
		initView();
		initListener();
	}

	public void showPop(View v) {
		curView = v;
	}

	private void initPopup() {
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The color is ARGB, so 0xb0 gives black at about 69% opacity (176 of 255).
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.pop_anim);
	}

	// 提供在Activity中被回调的点击事件
	public interface OnClickListener {
		void onClick(int num);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private void initView() {
		tv_not_get = (TextView) view.findViewById(R.id.tv_not_get);
		tv_query_logistics = (TextView) view.findViewById(R.id.tv_query_logistics);
	}

	private void initListener() {
		tv_not_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMoreItemPopupWindow.this.dismiss();
				onClickConfirm(1);
			}
		});

		tv_query_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMoreItemPopupWindow.this.dismiss();
				onClickConfirm(2);
			}
		});
	}

	/**
	 * With no listener set, a tap only dismisses the popup and the number is dropped.
	 */
	private void onClickConfirm(int type) {
		if (onClickListener != null)
			onClickListener.onClick(type);
	}

}

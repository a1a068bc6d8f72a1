/*
 * Shows a bottom sheet of three gifts, lets the user pick one, and reports the picked position, 1
 * to 3, to a listener when the confirm button is pressed. showPop displays the window at once and
 * starts a signed GET request. When a 200 code arrives, the response data is parsed into
 * apiGiftBean, initData fills the three slots and the usable count, and update refreshes the
 * window already on screen. The selection lives in giftsType; each slot's click sets it, and
 * onSwitch turns it into a red highlight on that slot and white on the others.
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
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGiftBean;
import com.lorvorix.xianzhi.util.Common;

public class GiftsPopupWindow extends PopupWindow {

    /**
     * Public and null until the first successful response; initData skips every view update while
     * it is null.
     */
    public ApiGiftBean apiGiftBean;
    HttpCycleContext cycleContext;
    private Context mContext;
    private View view;
    OnClickListener onClickListener;
    View curView;

    public GiftsPopupWindow(Context mContext) {
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_gifts, null);
        initPopup();
        initView();
        initListener();
    }


    /**
     * getData reads this field each time a request is built, so a context set after showPop
     * affects only later requests.
     */
    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }


    /**
     * Shows at once; getData updates the shown window when the data loads.
     */
    public void showPop(View view) {
        this.curView = view;
        // Each show starts a fresh request, so gift data is reloaded every time the sheet opens.
        // Until it arrives, the slots show whatever the previous load or the layout left in them.
        getData();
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

    /**
     * 0 means no gift chosen. It is not reset on dismiss or show, so a choice and its highlight
     * from an earlier opening are still selected the next time.
     */
    int giftsType = 0;
    View v_bg;
    LinearLayout ll_gift_1;
    SimpleDraweeView sdv_gift_pic_1;
    TextView tv_gift_name_1;
    TextView tv_gift_candy_1;
    LinearLayout ll_gift_2;
    SimpleDraweeView sdv_gift_pic_2;
    TextView tv_gift_name_2;
    TextView tv_gift_candy_2;
    LinearLayout ll_gift_3;
    SimpleDraweeView sdv_gift_pic_3;
    TextView tv_gift_name_3;
    TextView tv_gift_candy_3;
    TextView tv_gift_usable;

    Button btn_confirm;


    private void initView() {
        v_bg = view.findViewById(R.id.v_bg);

        ll_gift_1 = (LinearLayout) view.findViewById(R.id.ll_gift_1);
        sdv_gift_pic_1 = (SimpleDraweeView) view.findViewById(R.id.sdv_gift_pic_1);
        tv_gift_name_1 = (TextView) view.findViewById(R.id.tv_gift_name_1);
        tv_gift_candy_1 = (TextView) view.findViewById(R.id.tv_gift_candy_1);

        ll_gift_2 = (LinearLayout) view.findViewById(R.id.ll_gift_2);
        sdv_gift_pic_2 = (SimpleDraweeView) view.findViewById(R.id.sdv_gift_pic_2);
        tv_gift_name_2 = (TextView) view.findViewById(R.id.tv_gift_name_2);
        tv_gift_candy_2 = (TextView) view.findViewById(R.id.tv_gift_candy_2);

        ll_gift_3 = (LinearLayout) view.findViewById(R.id.ll_gift_3);
        sdv_gift_pic_3 = (SimpleDraweeView) view.findViewById(R.id.sdv_gift_pic_3);
        tv_gift_name_3 = (TextView) view.findViewById(R.id.tv_gift_name_3);
        tv_gift_candy_3 = (TextView) view.findViewById(R.id.tv_gift_candy_3);

        tv_gift_usable = (TextView) view.findViewById(R.id.tv_gift_usable);

        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

    }

    private void initListener() {
        ll_gift_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftsType = 1;
                onSwitch();
            }
        });
        ll_gift_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftsType = 2;
                onSwitch();
            }
        });
        ll_gift_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftsType = 3;
                onSwitch();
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
                onClickConfirm();
            }
        });

    }

    private void onSwitch() {

        // All three slots are reset to white first so at most one is highlighted; with giftsType 0
        // they all stay white.
        ll_gift_1.setBackgroundResource(R.drawable.bg_white);
        ll_gift_2.setBackgroundResource(R.drawable.bg_white);
        ll_gift_3.setBackgroundResource(R.drawable.bg_white);

        switch (giftsType) {
            case 0:

                break;
            case 1:
                ll_gift_1.setBackgroundResource(R.drawable.bg_red_radius_0);

                break;
            case 2:
                ll_gift_2.setBackgroundResource(R.drawable.bg_red_radius_0);

                break;
            case 3:
                ll_gift_3.setBackgroundResource(R.drawable.bg_red_radius_0);

                break;
        }
    }

    private void initData() {
        if (apiGiftBean == null) {
            return;
        }
        // Indexes 0, 1 and 2 are read directly, so the list must hold at least three gifts. With
        // fewer, get throws and getData catches the exception; slots filled before the failing
        // index keep their new values and update is skipped.
        Common.showPic(sdv_gift_pic_1, apiGiftBean.getGifts().get(0).getPic());
        tv_gift_name_1.setText("" + apiGiftBean.getGifts().get(0).getName());
        // The candy count is followed by a fixed suffix label; the name is joined to an empty
        // string, so a null name prints as the text null.
        tv_gift_candy_1.setText(apiGiftBean.getGifts().get(0).getCandy() + "糖果");

        Common.showPic(sdv_gift_pic_2, apiGiftBean.getGifts().get(1).getPic());
        tv_gift_name_2.setText("" + apiGiftBean.getGifts().get(1).getName());
        tv_gift_candy_2.setText(apiGiftBean.getGifts().get(1).getCandy() + "糖果");

        Common.showPic(sdv_gift_pic_3, apiGiftBean.getGifts().get(2).getPic());
        tv_gift_name_3.setText("" + apiGiftBean.getGifts().get(2).getName());
        tv_gift_candy_3.setText(apiGiftBean.getGifts().get(2).getCandy() + "糖果");

        tv_gift_usable.setText("可用糖果: " + apiGiftBean.getUsable());


    }

    private void onClickConfirm() {
        // Confirming with no gift picked only closes the sheet: the listener is called only when
        // giftsType is 1, 2 or 3.
        if (onClickListener != null && giftsType != 0) {
            onClickListener.onClick(giftsType);
        }
    }


    private void getData() {
        MyRequestParams params = new MyRequestParams(mContext, cycleContext);
        params.md5Sign();
        // The callback takes an Activity, so the Context given to the constructor must be an
        // Activity or this cast throws ClassCastException.
        HttpRequest.get("https://api.shop.example/gifts", params, new MyJsonHttpRequestCallback((Activity) mContext) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only a code of 200 is handled; any other code leaves apiGiftBean and the views
                // as they were.
                if (200 == jsonObject.getInteger("code")) {
                    try {

                        // The data object is turned back into a string and parsed into ApiGiftBean
                        // with fastjson. update is called afterwards so the window already showing
                        // redraws with the new content.
                        apiGiftBean = JSONObject.parseObject(jsonObject.getJSONObject("data").toJSONString(), ApiGiftBean.class);
                        initData();
                        update();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}

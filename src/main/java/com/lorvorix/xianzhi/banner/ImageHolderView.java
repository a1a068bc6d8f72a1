/*
 * Banner page holder for banner entries: createView inflates one image page and UpdateUI shows the
 * entry's picture. A tap first dismisses an optional owning dialog and then posts the entry on the
 * default EventBus so a subscriber can react.
 */
package com.lorvorix.xianzhi.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.BannersBean;
import com.lorvorix.xianzhi.util.Common;

import org.greenrobot.eventbus.EventBus;

public class ImageHolderView implements Holder<BannersBean> {
    private SimpleDraweeView simpleDraweeView;
    int mPosition = 0;
    Activity mActivity;
    Dialog dialog;
    public ImageHolderView() {

    }

    public ImageHolderView(Activity mActivity, int position) {
        this.mActivity = mActivity;
        mPosition = position;

    }


    public ImageHolderView(Activity mActivity, Dialog dialog) {
        this.mActivity = mActivity;
        this.dialog = dialog;

    }

    @Override
    public View createView(Context context) {
        // A supplied Activity is used instead of the passed context, since the parent lookup below
        // casts the context to Activity.
        if(null!=mActivity){
            context=mActivity;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.in_banner,
                (ViewGroup) ((Activity)context).findViewById(android.R.id.content), false);
        simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
        return view;
    }

    @Override
    public void UpdateUI(final Context context, final int position, final BannersBean data) {
        Common.showPic(simpleDraweeView, data.getPicUrl());

        simpleDraweeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only holders built with a Dialog close it; the others just post the entry.
                if (null != dialog) {
                    dialog.dismiss();
                }
                EventBus.getDefault().post(data);

            }
        });

    }
}

/*
 * Banner page holder for goods pictures: createView inflates one image page, then UpdateUI loads
 * that page's picture from a comma-separated list and makes a tap post the whole picture event on
 * the default EventBus.
 */
package com.lorvorix.xianzhi.banner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsPicEvenBus;
import com.lorvorix.xianzhi.util.Common;

import org.greenrobot.eventbus.EventBus;

public class GoodsImageHolderView implements Holder<GoodsPicEvenBus> {
    private SimpleDraweeView simpleDraweeView;
    Activity mActivity;

    public GoodsImageHolderView() {

    }

    public GoodsImageHolderView(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public View createView(Context context) {
        // A supplied Activity replaces the passed context, because the inflate call below casts
        // the context to Activity to borrow its content view as layout parent.
        if (null != mActivity) {
            context = mActivity;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.in_banner,
                (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
        return view;
    }

    @Override
    public void UpdateUI(final Context context, final int position, final GoodsPicEvenBus data) {
        // Each page takes its own entry from the shared list; for pics "a.jpg,b.jpg" and position
        // 1 the loaded URL is "b.jpg" followed by the resize query.
        String[] picUrl = data.getPics().split(",");
        Common.showPic(simpleDraweeView, picUrl[position] + "?x-oss-process=image/resize,p_20");
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(data);
            }
        });

    }
}

/*
 * Shows a list of ActivityBean items in a RecyclerView, each row inflated from item_activity with
 * a picture loaded through Common.showPic plus a title and a description. Callers fill the list
 * returned by getData and register an OnItemClickListener. A tap on a row's ll_item reports that
 * row's position and the tapped view to the listener.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.ActivityBean;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.MyViewHolder> {

    Context _mContext;
    private OnItemClickListener mClickListener;
    private List<ActivityBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;

    public ActivityAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    /**
     * Returns the adapter's own backing list rather than a copy, so callers add or clear items
     * here and must then call a RecyclerView notify method for the change to show.
     */
    public List<ActivityBean> getData() {
        return mItems;
    }

    @Override
    public ActivityAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_activity, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActivityAdapter.MyViewHolder holder, final int position) {
        final ActivityBean data = mItems.get(position);

        Common.showPic(holder.sdv_pic, data.getPic());

        holder.tv_title.setText(data.getTitle());
        holder.tv_description.setText(data.getDescription());
        // A fresh click listener is set on every bind because holders are reused. It captures the
        // position given to this bind and reads mClickListener only at tap time, so a listener set
        // after binding is still used, and a null listener makes the tap do nothing.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item;
        SimpleDraweeView sdv_pic;
        TextView tv_title;
        TextView tv_description;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            sdv_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }
}

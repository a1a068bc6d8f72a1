/*
 * Lists followed users, one row each with avatar, name and a relationship label. Tapping the
 * avatar posts a UserCenterEvenBus with that user's id. Only the first row shows the v_head view.
 * The caller fills the list from getData and must notify the adapter itself.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.MyLikeBean;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我喜欢的人
 */
public class MyLikeAdapter extends RecyclerView.Adapter<MyLikeAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    Context _mContext;
    /**
     * The same list instance is returned by getData and counted by getItemCount.
     */
    private List<MyLikeBean> mItems = new ArrayList<>();

    public MyLikeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    public List<MyLikeBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = mInflater.inflate(R.layout.item_my_like, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MyLikeBean data = mItems.get(position);
        Common.showPic(holder.sdv_user_pic, data.getFriendFaceUrl());
        //关系: 1.已关注 2.互相关注
        switch (data.getRelationship()) {
            case 1:
                holder.tv_goods_status.setText("已关注");
                break;
            case 2:
                holder.tv_goods_status.setText("互相关注");
                break;
            case 3:
                break;
            case 4:

                break;
        }

        // Both branches set visibility, so a recycled holder that once sat at position 0 hides
        // v_head again when rebound lower down.
        if (position == 0) {
            holder.v_head.setVisibility(View.VISIBLE);
        } else {
            holder.v_head.setVisibility(View.GONE);
        }
        // Concatenating with an empty literal turns the value into a String; a null name would
        // display as "null".
        holder.tv_user_name.setText(data.getFriendName() + "");
        holder.sdv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到用户主页
                EventBus.getDefault().post(new UserCenterEvenBus(data.getFriendUserId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View v_head;
        SimpleDraweeView sdv_user_pic;
        TextView tv_user_name;
        TextView tv_goods_status;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Looked up as a plain View because only its visibility is changed.
            v_head = itemView.findViewById(R.id.v_head);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_goods_status = (TextView) itemView.findViewById(R.id.tv_goods_status);
        }
    }

    /**
     * item点击监听
     *
     * @param itemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }
}

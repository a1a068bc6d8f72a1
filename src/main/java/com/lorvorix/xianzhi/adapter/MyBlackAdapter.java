/*
 * Lists blocked users with an avatar, a name and an unblock button per row. Tapping unblock asks
 * RongIM to remove the user from its blacklist. Only on success does the adapter drop that user
 * from its list, redraw and show a tip. The header view appears above the first row only. Callers
 * fill the list through getData().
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
import com.lorvorix.xianzhi.entity.UserInfoBean;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 调用
 */

public class MyBlackAdapter extends RecyclerView.Adapter<MyBlackAdapter.MyViewHolder> {

    /**
     * Used for inflating and for the success and error tips.
     */
    Context _mContext;
    /**
     * Shared with callers through getData() and shrunk in place when an unblock succeeds.
     */
    private List<UserInfoBean> mItems = new ArrayList<>();

    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;

    public MyBlackAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    public List<UserInfoBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_black, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final UserInfoBean data = mItems.get(position);
        Common.showPic(holder.sdv_user_pic, data.getFaceUrl());
        holder.tv_goods_status.setText("解除屏蔽");

        // The else branch is needed because a recycled holder may have shown the header while
        // bound to position 0.
        if (position == 0) {
            holder.v_head.setVisibility(View.VISIBLE);
        } else {
            holder.v_head.setVisibility(View.GONE);
        }

        holder.tv_user_name.setText(data.getName() + "");
        //解除屏蔽
        holder.tv_goods_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed only after the blacklist call succeeds; on error it stays and
                // the user is told.
                RongIM.getInstance().removeFromBlacklist(data.getUserId(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        // The row's user is removed, not the index captured at bind time, which is
                        // stale once another row has gone.
                        mItems.remove(data);
                        //更新数据
                        notifyDataSetChanged();
                        // notifyDataSetChanged rebinds every row. When the first user is removed,
                        // the next user becomes position 0 and now shows the header.
                        BaseCommon.tip(_mContext, "已解除屏蔽");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        BaseCommon.tip(_mContext, "解除屏蔽失败");
                    }
                });

            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Caches the four row views once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdv_user_pic;
        TextView tv_user_name;
        TextView tv_goods_status;
        View v_head;


        public MyViewHolder(View itemView) {
            super(itemView);
            v_head = itemView.findViewById(R.id.v_head);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_goods_status = (TextView) itemView.findViewById(R.id.tv_goods_status);
        }
    }


    /**
     * 设置监听器  回调函数
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

}

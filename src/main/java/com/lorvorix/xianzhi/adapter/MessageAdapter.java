/*
 * Shows message rows built from ApiMessageBean entries, each wrapping a MessageBean that holds the
 * text, time, picture and an optional action. Rows that have an action and a picture show a
 * sub-title and a button. Tapping the button posts a CommonEvenBus carrying the action and its id
 * to the default EventBus, so the response is decided by whatever subscribes to that bus.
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
import com.lorvorix.xianzhi.entity.MessageBean;
import com.lorvorix.xianzhi.network.bean.ApiMessageBean;
import com.lorvorix.xianzhi.update_view.eventbus.CommonEvenBus;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    /**
     * Live list returned by getData; binding reads each entry's wrapped MessageBean through
     * getContent.
     */
    private List<ApiMessageBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    Context _mContext;
    private OnItemClickListener mClickListener;
    /**
     * The type is stored here but nothing in this adapter reads it.
     */
    private int type = -1;

    public MessageAdapter(Context context, int type) {
        this.mInflater = LayoutInflater.from(context);
        this._mContext = context;
        this.type = type;
    }

    public List<ApiMessageBean> getData() {
        return mItems;
    }

    @Override
    public MessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_message, parent, false);
        MessageAdapter.MyViewHolder holder = new MessageAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MessageAdapter.MyViewHolder holder, final int position) {
        final MessageBean data = mItems.get(position).getContent();

        // An op of "NONE" or an empty picture URL hides the sub-title block, the action button and
        // the divider together. Otherwise all three are shown again, which a recycled row needs.
        if (data.getOp().equals("NONE") || BaseCommon.empty(data.getPicUrl())) {
            holder.ll_sub_title.setVisibility(View.GONE);
            holder.ll_op_name.setVisibility(View.GONE);
            holder.line_view.setVisibility(View.GONE);
        } else {
            holder.ll_sub_title.setVisibility(View.VISIBLE);
            holder.ll_op_name.setVisibility(View.VISIBLE);
            holder.line_view.setVisibility(View.VISIBLE);
        }

        holder.tv_title.setText(data.getTitle());
        // The raw message time is turned into display text by Common.getTime before it is shown.
        holder.tv_time_tip.setText(Common.getTime(data.getTime()));
        holder.tv_content.setText(data.getContent());
        Common.showLittlePic(holder.sdv_user_pic, data.getPicUrl());
        holder.tv_sub_title.setText(data.getSubTitle());
        holder.tv_op_name.setText(data.getOpName());
        // The listener is reset on every bind and captures this row's bean, so a recycled row
        // posts the op of the message it currently shows.
        holder.ll_op_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The op string becomes the event type, and opId travels as the goods id on the
                // posted event.
                CommonEvenBus commonEvenBus = new CommonEvenBus(data.getOp());
                commonEvenBus.setGoodsId(data.getOpId());

                EventBus.getDefault().post(commonEvenBus);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * The listener is stored but never invoked by this adapter's binding code.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_time_tip, tv_content;
        SimpleDraweeView sdv_user_pic;
        TextView tv_sub_title;
        LinearLayout ll_sub_title;
        LinearLayout ll_op_name;
        TextView tv_op_name;
        View line_view;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time_tip = (TextView) itemView.findViewById(R.id.tv_time_tip);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_sub_title = (TextView) itemView.findViewById(R.id.tv_sub_title);
            ll_sub_title = (LinearLayout) itemView.findViewById(R.id.ll_sub_title);
            ll_op_name = (LinearLayout) itemView.findViewById(R.id.ll_op_name);
            tv_op_name = (TextView) itemView.findViewById(R.id.tv_op_name);
            line_view = itemView.findViewById(R.id.line_view);
        }
    }

}

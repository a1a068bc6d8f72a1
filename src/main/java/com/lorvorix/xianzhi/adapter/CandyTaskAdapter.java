/*
 * Shows candy tasks as list rows, using the same item_candy_task layout as CandyFreezeAdapter but
 * with the user-picture slot in place of the goods picture. The caller fills the list from
 * getData() and notifies the adapter. Each bind copies one CandyTaskBean into the row. The
 * button's click is passed on through EventBus, with no network call: op "B01" posts
 * CloseMyCandyEvenBus, and any other op posts CommonEvenBus with the op alone, without a goods id.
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
import com.lorvorix.xianzhi.entity.CandyTaskBean;
import com.lorvorix.xianzhi.update_view.eventbus.CloseMyCandyEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.CommonEvenBus;
import com.lorvorix.xianzhi.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CandyTaskAdapter extends RecyclerView.Adapter<CandyTaskAdapter.MyViewHolder> {

    private List<CandyTaskBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    Context _mContext;

    public CandyTaskAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    /**
     * Returns the live backing list; changes made through it need a notify call from the caller.
     */
    public List<CandyTaskBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_candy_task, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CandyTaskBean data = mItems.get(position);

        // The task picture goes into sdv_user_pic; sdv_pic stays hidden by the holder.
        Common.showPic(holder.sdv_user_pic, data.getPic());
        holder.tv_task_name.setText(data.getTitle());
        // A candy reward of 10 is shown as "+10".
        holder.tv_reward_num.setText("+" + data.getCandy());
        holder.tv_task_des.setText(data.getDescription());
        holder.tv_go_task.setText(data.getButtonName());

        holder.tv_go_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "B01" is compared as a constant, so a null op falls through and posts
                // CommonEvenBus(null).
                if ("B01".equals(data.getOp())) {
                    EventBus.getDefault().post(new CloseMyCandyEvenBus());
                } else {
                    EventBus.getDefault().post(new CommonEvenBus(data.getOp()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv_user_pic;
        SimpleDraweeView sdv_pic;
        TextView tv_task_name;
        TextView tv_reward_num;
        TextView tv_task_des;
        TextView tv_go_task;

        public MyViewHolder(View itemView) {
            super(itemView);
            sdv_user_pic = itemView.findViewById(R.id.sdv_user_pic);
            sdv_pic = itemView.findViewById(R.id.sdv_pic);
            tv_task_name = itemView.findViewById(R.id.tv_task_name);
            tv_reward_num = itemView.findViewById(R.id.tv_reward_num);
            tv_task_des = itemView.findViewById(R.id.tv_task_des);
            tv_go_task = itemView.findViewById(R.id.tv_go_task);
            // Unlike CandyFreezeAdapter, this list hides the goods picture and keeps the user
            // picture visible.
            sdv_pic.setVisibility(View.GONE);
        }
    }
}

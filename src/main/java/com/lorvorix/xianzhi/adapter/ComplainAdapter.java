/*
 * RecyclerView adapter that shows each ComplainBean's reason text as a row and reports a tap as
 * the row's position to an optional listener. Callers fill it through getData, which returns the
 * live backing list, so a RecyclerView notify call is needed after changing that list for rows to
 * update.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.ComplainBean;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报/投诉原因列表（ComplainDialog），点一行把位置交给监听器
 */
public class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.MyViewHolder> {

    private List<ComplainBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;

    private OnItemClickListener mClickListener;

    public ComplainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the backing list itself rather than a copy; adding to it is how this adapter
     * receives its rows.
     */
    public List<ComplainBean> getData() {
        return mItems;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_complain, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ComplainBean data = mItems.get(position);
        holder.tv_reason.setText(data.getReason());
        // The position captured at bind time is the index into getData() for this row; with no
        // listener set, a tap does nothing.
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

    /**
     * Looks up the row container and reason text once per inflated layout, so binding only sets
     * text and the click handler.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        TextView tv_reason;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_reason = (TextView) itemView.findViewById(R.id.tv_reason);
        }
    }
}

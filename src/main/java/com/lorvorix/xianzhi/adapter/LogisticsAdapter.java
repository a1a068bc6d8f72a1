/*
 * Lists logistics tracking steps as a vertical timeline, one row per step with its station text
 * and time. Callers fill the list from getData. Each row's connector lines and dot background
 * depend on where the row sits in the list.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.LogisticsBean;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.MyViewHolder>{

    /**
     * Live list returned by getData, in the order the timeline is drawn, with the first entry at
     * the top.
     */
    private List<LogisticsBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    Context _mContext;

    public List<LogisticsBean> getData() {
        return mItems;
    }

    public LogisticsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this._mContext = context;
    }

    @Override
    public LogisticsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_logistics, parent, false);
        LogisticsAdapter.MyViewHolder holder = new LogisticsAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final LogisticsAdapter.MyViewHolder holder, final int position) {
        final LogisticsBean data = mItems.get(position);
        holder.tv_accept_station.setText(data.getAcceptStation());
        holder.tv_accept_time.setText(data.getAcceptTime());

        // The first row hides the line above its dot and gets the red dot background, while every
        // other row shows the line and the plain background.
        if (position == 0) {
            // INVISIBLE rather than GONE keeps the line's space, so the dots stay lined up with
            // the other rows.
            holder.v_front.setVisibility(View.INVISIBLE);
            holder.v_tip_bg.setBackgroundResource(R.drawable.logistics_red_bg);
        } else {
            holder.v_front.setVisibility(View.VISIBLE);
            holder.v_tip_bg.setBackgroundResource(R.drawable.logistics_t02_bg);
        }
        // The last row hides the line below its dot. With three steps, row 0 has no upper line and
        // row 2 has no lower line. A single step hides both lines and still gets the red dot.
        if (position == mItems.size() - 1) {
            holder.v_behind.setVisibility(View.INVISIBLE);
        } else {
            holder.v_behind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_accept_station;
        TextView tv_accept_time;
        View v_front;
        View v_tip_bg;
        View v_behind;

        public MyViewHolder(View itemView) {
            super(itemView);
            v_front = itemView.findViewById(R.id.v_front);
            v_tip_bg = itemView.findViewById(R.id.v_tip_bg);
            v_behind = itemView.findViewById(R.id.v_behind);
            tv_accept_station = (TextView) itemView.findViewById(R.id.tv_accept_station);
            tv_accept_time = (TextView) itemView.findViewById(R.id.tv_accept_time);
        }
    }

}

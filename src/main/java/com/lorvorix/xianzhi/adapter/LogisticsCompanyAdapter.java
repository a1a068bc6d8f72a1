/*
 * RecyclerView adapter that lists courier companies by name. The row whose code equals the
 * selection passed to the constructor shows a check icon and red text. No method of this class
 * changes companyCode after construction, so showing a different choice means building a new
 * adapter. Taps are reported to an optional listener by position, and rows are added through the
 * live list returned by getData.
 */
package com.lorvorix.xianzhi.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.LogisticsCompanyBean;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递公司列表，companyCode 与当前所选相同的一行打勾
 */
public class LogisticsCompanyAdapter extends RecyclerView.Adapter<LogisticsCompanyAdapter.MyViewHolder> {

    private List<LogisticsCompanyBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Used only to look up the two row text colours from resources.
     */
    FragmentActivity _mActivity;
    /**
     * Code of the chosen company; null or empty means nothing is chosen.
     */
    String companyCode = "";

    private OnItemClickListener mClickListener;

    public LogisticsCompanyAdapter(FragmentActivity activity, String companyCode) {
        mInflater = LayoutInflater.from(activity);
        _mActivity = activity;
        this.companyCode = companyCode;
    }

    public List<LogisticsCompanyBean> getData() {
        return mItems;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_logistics_company, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Compared by equals on the code, not the name, so two rows sharing a code would both be
        // marked.
        LogisticsCompanyBean data = mItems.get(position);
        holder.tv_company_name.setText(data.getCompanyName());
        // 没有所选（null 或 ""）时哪行都不打勾
        if (companyCode != null && companyCode.length() > 0 && companyCode.equals(data.getCompanyCode())) {
            holder.iv_choose.setVisibility(View.VISIBLE);
            holder.tv_company_name.setTextColor(_mActivity.getResources().getColor(R.color.red));
        } else {
            // Both branches reset the icon and the colour because row views are recycled. Without
            // the else branch, a row once bound to the chosen company would keep its tick and red
            // text when reused for another company.
            holder.iv_choose.setVisibility(View.GONE);
            holder.tv_company_name.setTextColor(_mActivity.getResources().getColor(R.color.t01));
        }
        // Passes the bind-time position, which indexes getData(); with no listener set, a tap does
        // nothing.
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
        LinearLayout ll_item;
        TextView tv_company_name;
        ImageView iv_choose;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_company_name = (TextView) itemView.findViewById(R.id.tv_company_name);
            iv_choose = (ImageView) itemView.findViewById(R.id.iv_choose);
        }
    }
}

/*
 * Lists the user's saved search terms, which UserManage stores as one string joined by
 * underscores. getData re-reads and splits that string and refreshes the list. Tapping a term
 * calls the click listener, and tapping the remove icon deletes the term through UserManage and
 * then reloads.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.userinfo.UserManage;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
    private String[] mItems;
    private LayoutInflater mInflater;
    Context _mContext;

    private OnItemClickListener mClickListener;

    public String[] getmItems() {
        return mItems;
    }

    /**
     * Replaces the array without notifying the RecyclerView; the caller must refresh the view.
     */
    public void setmItems(String[] mItems) {
        this.mItems = mItems;
    }

    public SearchAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    /**
     * Despite its name, this returns nothing: it reloads mItems from storage and redraws.
     */
    public void getData(){

        // An empty string becomes null, not split, because "".split("_") would yield one empty
        // term; null makes getItemCount report 0. For example, "shoes_bag" becomes two rows.
        if( UserManage.getUserManage(_mContext).getSearchText().length() > 0 )
            mItems = UserManage.getUserManage(_mContext).getSearchText().split("_");
        else mItems = null;

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_search, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_search_text.setText("" + mItems[position]);
        holder.tv_search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.onItemClick(position, v);
            }
        });

        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes the term from storage first, so the getData call below reads the list
                // without it.
                UserManage.getUserManage(_mContext).removeSearchText(mItems[position]).split("_");

                getData();
            }
        });


    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 :mItems.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_search_text;
        ImageView iv_remove;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_search_text = (TextView) itemView.findViewById(R.id.tv_search_text);
            iv_remove = (ImageView) itemView.findViewById(R.id.iv_remove);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }
}

/*
 * Lists a user's saved delivery addresses, showing the name, phone and address in each
 * item_addresses row and an icon that marks whether the entry is the default. Every row action is
 * funnelled into the single nested OnClickListener as a position plus an action code: 1 for
 * tapping the row, 2 for the default toggle, 3 for edit and 4 for delete. Delete first goes
 * through deleteTip, which asks for confirmation in an AlertDialog and reports action 4 only after
 * the positive button is pressed. The rows come from the list returned by getData.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.AddressesBean;

import java.util.ArrayList;
import java.util.List;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.MyViewHolder> {

    Context _mContext;
    private OnClickListener mClickListener;
    private List<AddressesBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;

    public AddressesAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    /**
     * Returns the live backing list, not a copy; edits made through it appear only after the
     * caller notifies the adapter.
     */
    public List<AddressesBean> getData() {
        return mItems;
    }

    @Override
    public AddressesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_addresses, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddressesAdapter.MyViewHolder holder, final int position) {
        final AddressesBean data = mItems.get(position);

        holder.tv_user_name.setText(data.getName());
        holder.tv_user_phone.setText(data.getPhone());
        holder.tv_address_name.setText(data.getAddress());
        // A getDf() of 0 shows the unchecked icon and any other value, such as 1, shows the
        // checked one, so only 0 means "not default".
        if (data.getDf() == 0) {
            holder.iv_default_addresses.setImageResource(R.mipmap.notcheck_46fx2x);
        } else {
            holder.iv_default_addresses.setImageResource(R.mipmap.global_bavecheckde2x);
        }

        // action: 1 条目, 2 设为默认, 3 编辑, 4 删除
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handlers call mClickListener without a null check, so
                // setOnClickListener has to be called before any row can be tapped.
                mClickListener.onClick(position, 1);
            }
        });
        holder.ll_default_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClick(position, 2);
            }
        });
        holder.ll_edit_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClick(position, 3);
            }
        });
        // Delete does not reach the listener directly; it opens the confirmation dialog, and
        // cancelling it leaves the listener untouched.
        holder.ll_delete_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTip(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnClickListener(OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_item;
        TextView tv_user_name;
        TextView tv_user_phone;
        TextView tv_address_name;
        LinearLayout ll_default_addresses;
        ImageView iv_default_addresses;
        LinearLayout ll_edit_addresses;
        LinearLayout ll_delete_addresses;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_user_phone = (TextView) itemView.findViewById(R.id.tv_user_phone);
            tv_address_name = (TextView) itemView.findViewById(R.id.tv_address_name);
            ll_default_addresses = (LinearLayout) itemView.findViewById(R.id.ll_default_addresses);
            iv_default_addresses = (ImageView) itemView.findViewById(R.id.iv_default_addresses);
            ll_edit_addresses = (LinearLayout) itemView.findViewById(R.id.ll_edit_addresses);
            ll_delete_addresses = (LinearLayout) itemView.findViewById(R.id.ll_delete_addresses);
        }
    }

    private void deleteTip(final int position) {
        // The dialog is built on the Context passed to the constructor, so that context has to be
        // one that can host a dialog, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setMessage("确定后地址信息将被删除");
        builder.setTitle("确定删除该地址？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only this positive button reaches the listener, with action 4 and the position
                // captured when the row was bound.
                mClickListener.onClick(position, 4);
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Receives row events as (position, action), where action is one of the codes 1 to 4 sent by
     * the handlers in onBindViewHolder and deleteTip.
     */
    public interface OnClickListener {

        void onClick(int position, int action);
    }
}

/*
 * Binds the list of goods the user has given away into rows and routes taps on those rows
 * elsewhere. The caller fills the list returned by getData. onBindViewHolder then uses each item's
 * status to pick a status label, one action button, and whether the recipient block shows. Taps on
 * the row or on the recipient avatar post EventBus events for other code to handle. Taps on the
 * apply count or on an action button start a new fragment on the host, which works only when
 * baseFragment's parent fragment is a MyGiveBackFragment.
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
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ApplyManageGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.LogisticsBlockBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyGiveBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.SeeThanksBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods.DeliverGoodsBackFragment;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我赠送的物品Adapter
 */
public class MyGiveAdapter extends RecyclerView.Adapter<MyGiveAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    Context _mContext;
    /**
     * Used only when a click fires, to reach its parent fragment for navigation; it is not read
     * during binding.
     */
    BaseFragment baseFragment;
    /**
     * Owned by the adapter and never replaced. getData hands out this same list, and getItemCount
     * reads its size, so whoever changes it must also notify the adapter.
     */
    private List<MyShareGoodsBean> mItems = new ArrayList<>();

    public MyGiveAdapter(Context context, BaseFragment baseFragment) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
        this.baseFragment = baseFragment;
    }

    /**
     * Returns the field itself, not a copy, so adding to or clearing the result changes what the
     * adapter shows.
     */
    public List<MyShareGoodsBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView, while the RecyclerView itself attaches the view.
        final View view = mInflater.inflate(R.layout.item_my_give, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Every listener below captures this bean, so a tap acts on the item that was bound to the
        // row, until the row is rebound.
        final MyShareGoodsBean data = mItems.get(position);
        //显示物品图片
        Common.showLittlePic(holder.sdv_goods_pic, data.getMainPic());
        //显示物品标题
        holder.tv_title.setText(data.getTitle());
        //显示物品发布时间
        Common.showTimeView(holder.tv_goods_time, data.getPublishTime());
        //判断物品的状态
        //"物品的状态: 1.待赠送 2.待送出 3.待收取 4. 已完成"
        //文字显示"[待赠送/待送出/待收取/已完成]"
        holder.tv_send_goods.setVisibility(View.GONE);
        // All three action buttons are hidden and the status text cleared first. Otherwise a
        // recycled holder that last showed, say, a status 2 row would keep its "send" button on a
        // status 3 row, or its status text on a status 5 row.
        holder.tv_query_logistics.setVisibility(View.GONE);
        holder.tv_thanks.setVisibility(View.GONE);
        holder.tv_apply_count.setText("");
        // Only statuses 1 to 4 set the status text and show at most one button. Status 5 and any
        // other value show no status text and no button.
        switch (data.getStatus()) {
            case 1:
                holder.tv_apply_count.setText("待赠送");
                break;
            case 2:
                holder.tv_apply_count.setText("待送出");
                holder.tv_send_goods.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tv_apply_count.setText("待收取");
                holder.tv_query_logistics.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.tv_apply_count.setText("已完成");
                holder.tv_thanks.setVisibility(View.VISIBLE);
                break;
            case 5:
                break;
        }
        //显示/隐藏"赠送给"的用户
        if (data.getStatus() == 1) {
            holder.ll_to_user_info.setVisibility(View.GONE);
        } else {
            holder.ll_to_user_info.setVisibility(View.VISIBLE);
            //从网络加载用户头像
            Common.showPic(holder.sdv_user_pic, data.getToUserInfo().getFaceUrl());
            //显示赠送给用户昵称
            holder.tv_user_name.setText(data.getToUserInfo().getName());
            //显示赠送给用户感言
            holder.tv_user_des.setText(data.getToUserInfo().getThanks());
        }
        //申请数量
        holder.tv_bottom_apply_count.setText("申请人 " + data.getApplyCount());
        //没有申请人则隐藏申请人数
        if (data.getApplyCount() == 0) {
            holder.tv_bottom_apply_count.setVisibility(View.GONE);
        } else {
            holder.tv_bottom_apply_count.setVisibility(View.VISIBLE);
        }
        // Only the goods id goes out; whichever subscriber handles GoodsEvenBus decides where to
        // navigate.
        holder.ll_my_give_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new GoodsEvenBus(data.getId()));
            }
        });
        //点击"赠送给"用户，就跳转到用户主页
        holder.sdv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UserCenterEvenBus(data.getToUserInfo().getUserId()));
            }
        });
        //查看申请人
        holder.tv_bottom_apply_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入申请人界面
                if (baseFragment.getParentFragment() instanceof MyGiveBackFragment) {
                    MyGiveBackFragment parent = (MyGiveBackFragment) baseFragment.getParentFragment();
                    parent.start(ApplyManageGoodsBackFragment.newInstance(data.getId()));
                }
            }
        });
        //送出物品 即填写物流信息
        holder.tv_send_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入填写物流信息界面
                if (baseFragment.getParentFragment() instanceof MyGiveBackFragment) {
                    MyGiveBackFragment parent = (MyGiveBackFragment) baseFragment.getParentFragment();
                    // Called with the goods id and an empty second argument.
                    parent.start(DeliverGoodsBackFragment.newInstance(data.getId(), ""));
                }
            }
        });
        //查看物流
        holder.tv_query_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入查看物流界面
                if (baseFragment.getParentFragment() instanceof MyGiveBackFragment) {
                    MyGiveBackFragment parent = (MyGiveBackFragment) baseFragment.getParentFragment();
                    parent.start(LogisticsBlockBackFragment.newInstance(data.getId()));
                }
            }
        });
        //查看感言
        holder.tv_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入查看感言界面
                if (baseFragment.getParentFragment() instanceof MyGiveBackFragment) {
                    MyGiveBackFragment parent = (MyGiveBackFragment) baseFragment.getParentFragment();
                    parent.start(SeeThanksBackFragment.newInstance(data.getId()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row does not search
     * the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_my_give_goods;
        //物品图片
        SimpleDraweeView sdv_goods_pic;
        //物品标题
        TextView tv_title;
        //物品发布时间
        TextView tv_goods_time;
        //显示物品状态
        TextView tv_apply_count;
        LinearLayout ll_to_user_info;
        //赠送给用户情况 用户头像
        SimpleDraweeView sdv_user_pic;
        //赠送给用户昵称
        TextView tv_user_name;
        //赠送给用户感言
        TextView tv_user_des;
        //底部显示申请人数
        TextView tv_bottom_apply_count;
        //送出物品
        TextView tv_send_goods;
        //查看物流
        TextView tv_query_logistics;
        //查看感言
        TextView tv_thanks;

        /**
         * Every id must exist in item_my_give with a matching widget type, or the casts below fail
         * when the row is created.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ll_my_give_goods = (LinearLayout) itemView.findViewById(R.id.ll_my_give_goods);
            sdv_goods_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_goods_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_goods_time = (TextView) itemView.findViewById(R.id.tv_goods_time);
            tv_apply_count = (TextView) itemView.findViewById(R.id.tv_apply_count);
            ll_to_user_info = (LinearLayout) itemView.findViewById(R.id.ll_to_user_info);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_user_des = (TextView) itemView.findViewById(R.id.tv_user_des);
            tv_bottom_apply_count = (TextView) itemView.findViewById(R.id.tv_bottom_apply_count);
            tv_send_goods = (TextView) itemView.findViewById(R.id.tv_send_goods);
            tv_query_logistics = (TextView) itemView.findViewById(R.id.tv_query_logistics);
            tv_thanks = (TextView) itemView.findViewById(R.id.tv_thanks);
        }
    }
}

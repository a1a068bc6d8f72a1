/*
 * Binds the applications made for one goods item. Each row shows the applicant's avatar, name,
 * gift icon, counts, address, reason and candy hint. Each application's own status decides which
 * action buttons appear, and for accepted applications the goods-level goodsStatus also takes
 * part. The public fields goodsStatus, goodsId, mainPic and title are shared by all rows and
 * should be set by the owner before rows are bound or tapped. Taps either open a RongIM private
 * chat after copying the goods details into ConversationActivity's static rySendInfo, push
 * DeliverGoodsBackFragment or LogisticsBlockBackFragment through the host baseBackFragment, or
 * post a UserCenterEvenBus event for the tapped avatar.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.rongyun.ConversationActivity;
import com.lorvorix.xianzhi.entity.ApplyManageGoodsBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.LogisticsBlockBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods.DeliverGoodsBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsListBean;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ApplyManageGoodsAdapter extends RecyclerView.Adapter<ApplyManageGoodsAdapter.MyViewHolder> {

    private List<ApplyManageGoodsBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * State of the goods itself, separate from each application's status. onBindViewHolder reads
     * it to choose between the deliver button (2) and the logistics button (3), and the chat
     * handler forwards it. Rows that are already bound keep the buttons that were chosen when they
     * were bound.
     */
    public int goodsStatus = 0;
    /**
     * goodsId, mainPic and title are read inside the click handlers when a tap happens, not at
     * bind time, so later changes to them affect rows already on screen.
     */
    public String goodsId = "";    //商品id
    public String mainPic="";    //商品主图
    public String title="";      //商品货名

    Activity _mContext;
    HttpCycleContext cycleContext;
    BaseBackFragment baseBackFragment;

    /**
     * The Activity is used to inflate rows, host the confirmation dialog and start chats.
     * baseBackFragment is the fragment whose start method pushes the deliver and logistics
     * screens.
     */
    public ApplyManageGoodsAdapter(Activity context, BaseBackFragment baseBackFragment) {
        this.mInflater = LayoutInflater.from(context);
        _mContext = context;
        this.baseBackFragment = baseBackFragment;
    }

    public List<ApplyManageGoodsBean> getData() {
        return mItems;
    }

    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    @Override
    public ApplyManageGoodsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_apply_manage_goods, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ApplyManageGoodsAdapter.MyViewHolder holder, int position) {
        final ApplyManageGoodsBean data = mItems.get(position);

        // getUser() and getGift() are dereferenced without checks, so each bean has to carry both
        // objects.
        Common.showPic(holder.sdv_user_pic, data.getUser().getFaceUrl());
        holder.tv_name.setText(data.getUser().getName());

        // 根据礼物等级显示图标
        if ("1".equals(data.getGift().getId())) {
            holder.sdv_gift_status.setImageResource(R.mipmap.like3x);
        } else if ("2".equals(data.getGift().getId())) {
            holder.sdv_gift_status.setImageResource(R.mipmap.very_like3x);
        } else if ("3".equals(data.getGift().getId())) {
            holder.sdv_gift_status.setImageResource(R.mipmap.super_like3x);
        }

        // For example, a send-out count of 5 and a history amount of 120 produce the line 已赠送  5 |
        // 获得糖果 120.
        holder.tv_candy_content.setText("已赠送  " + data.getUser().getGoodsSendOutCount() + " | 获得糖果 " + data.getUser().getHistoryAmount());
        holder.tv_address_user_name.setText("收货人：" + data.getName() + "   " + data.getPhone());
        // When province and city are equal, the city is left out. With province P, city P, county
        // C and address A, the text is "收货地址：" followed by PCA rather than PPCA, with no
        // separators. getProvince() must be non-null here.
        if (data.getProvince().equals(data.getCity())) {
            holder.tv_address_content.setText("收货地址：" + data.getProvince() + data.getCounty() + data.getAddress());
        } else {
            holder.tv_address_content.setText("收货地址：" + data.getProvince() + data.getCity() + data.getCounty() + data.getAddress());
        }

        holder.tv_reason.setText(data.getReason());
        holder.tv_share_candy_tip.setText("分享给TA后最高可获得" + data.getChoseHimGetCandy() + "个糖果");

        // Every optional button is hidden and the address block is shown again before the switch
        // runs. Holders are recycled, and each case only turns on what its status needs.
        holder.tv_private_chat.setVisibility(View.GONE);
        holder.tv_send_goods.setVisibility(View.GONE);
        holder.tv_send_goods_2.setVisibility(View.GONE);
        holder.tv_query_logistics.setVisibility(View.GONE);
        holder.tv_goods_status_2.setVisibility(View.GONE);
        holder.ll_address.setVisibility(View.VISIBLE);

        // 按申请状态显示状态文字和操作按钮
        switch (data.getStatus()) {
            case 0:
                holder.tv_goods_status.setText("取消申请");
                break;
            case 1:
                // 申请中：不显示收货信息，可以私聊、赠送
                holder.tv_goods_status.setText("申请中");
                holder.tv_private_chat.setVisibility(View.VISIBLE);
                holder.tv_send_goods_2.setVisibility(View.VISIBLE);
                holder.tv_address_user_name.setText("收货人:赠送给TA后即可查看姓名及联系方式");
                break;
            case 2:
                holder.tv_goods_status.setText("申请失败");
                holder.tv_goods_status_2.setVisibility(View.VISIBLE);
                holder.ll_address.setVisibility(View.GONE);
                break;
            case 3:
                holder.tv_goods_status.setText("申请成功");
                holder.tv_private_chat.setVisibility(View.VISIBLE);
                // With status 3, a goodsStatus of 2 shows tv_send_goods, a goodsStatus of 3 shows
                // tv_query_logistics, and any other goodsStatus shows neither.
                if (goodsStatus == 2) {
                    holder.tv_send_goods.setVisibility(View.VISIBLE);
                } else if (goodsStatus == 3) {
                    holder.tv_query_logistics.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                holder.tv_goods_status.setText("申请成功");
                holder.tv_private_chat.setVisibility(View.VISIBLE);
                break;
        }

        holder.tv_private_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goods' title, picture, status and id are written into the static
                // ConversationActivity.rySendInfo before the chat starts. These static fields are
                // overwritten on every tap, so they describe the goods from the most recent chat
                // opened here.
                ConversationActivity.rySendInfo.title = title;
                ConversationActivity.rySendInfo.picUrl = mainPic;
                ConversationActivity.rySendInfo.status = goodsStatus;
                ConversationActivity.rySendInfo.shareId = goodsId;

                // Opens a RongIM private chat keyed by the applicant's user id and titled with
                // their name.
                RongIM.getInstance().startPrivateChat(_mContext, data.getUserId(), data.getUser().getName());
            }
        });
        holder.tv_send_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deliver button for an accepted application passes an empty second argument,
                // whereas the confirmed give path below passes the applicant's user id.
                baseBackFragment.start(DeliverGoodsBackFragment.newInstance(goodsId, ""));
            }
        });

        holder.tv_send_goods_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a pending application, giving needs confirmation first. The dialog warns
                // that the recipient cannot be changed afterwards and shows the candy reward from
                // getChoseHimGetCandy().
                AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
                builder.setMessage("确定后则不能再变更赠送人，完成赠送后可获得" + data.getChoseHimGetCandy() + "个糖果");
                builder.setTitle("确定赠送给" + data.getUser().getName() + "?");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the confirm button moves on. It dismisses the dialog and opens the
                        // deliver screen with both the goods id and this applicant's user id.
                        baseBackFragment.start(DeliverGoodsBackFragment.newInstance(goodsId, data.getUserId()));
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
        });
        holder.tv_query_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBackFragment.start(LogisticsBlockBackFragment.newInstance(goodsId));
            }
        });

        holder.sdv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps are posted on the default EventBus as a UserCenterEvenBus carrying
                // the applicant's user id, and any subscriber to that event receives it.
                EventBus.getDefault().post(new UserCenterEvenBus(data.getUserId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv_user_pic;
        TextView tv_name;
        TextView tv_candy_content;
        ImageView sdv_gift_status;
        TextView tv_reason;
        LinearLayout ll_address;
        TextView tv_address_user_name;
        TextView tv_address_content;
        TextView tv_goods_status_2;
        TextView tv_share_candy_tip;
        TextView tv_goods_status;
        TextView tv_private_chat;
        TextView tv_send_goods;
        TextView tv_send_goods_2;
        TextView tv_query_logistics;

        public MyViewHolder(View itemView) {
            super(itemView);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_candy_content = (TextView) itemView.findViewById(R.id.tv_candy_content);
            sdv_gift_status = (ImageView) itemView.findViewById(R.id.sdv_gift_status);
            tv_reason = (TextView) itemView.findViewById(R.id.tv_reason);
            ll_address = (LinearLayout) itemView.findViewById(R.id.ll_address);
            tv_address_user_name = (TextView) itemView.findViewById(R.id.tv_address_user_name);
            tv_address_content = (TextView) itemView.findViewById(R.id.tv_address_content);
            tv_goods_status_2 = (TextView) itemView.findViewById(R.id.tv_goods_status_2);
            tv_share_candy_tip = (TextView) itemView.findViewById(R.id.tv_share_candy_tip);
            tv_goods_status = (TextView) itemView.findViewById(R.id.tv_goods_status);
            tv_private_chat = (TextView) itemView.findViewById(R.id.tv_private_chat);
            tv_send_goods = (TextView) itemView.findViewById(R.id.tv_send_goods);
            tv_send_goods_2 = (TextView) itemView.findViewById(R.id.tv_send_goods_2);
            tv_query_logistics = (TextView) itemView.findViewById(R.id.tv_query_logistics);
        }
    }

    /**
     * 商品点赞请求
     *
     * @param data 商品
     */
    private void hasPraise(ApiGoodsListBean data) {
        MyRequestParams params = new MyRequestParams(_mContext, cycleContext);
        params.addFormDataPart("goodsId", data.getId());
        params.md5Sign();

        HttpRequest.post("https://api.sample-app.example/goods/praise", params, new MyJsonHttpRequestCallback(_mContext, false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {
                }
            }
        });
    }
}

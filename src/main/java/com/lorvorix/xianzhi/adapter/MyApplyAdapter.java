/*
 * Shows the user's own applications for other people's goods in a RecyclerView, one row per
 * ApiMyGoodsBean. Each row's action buttons are chosen from three values: the goods' share type,
 * the application status and the goods' status. Callers fill the list from getData() in place and
 * pass an HTTP cycle context through setCycleContext; every cancel request builds its params from
 * that context. A button tap does one of four things: posts an EventBus event, pushes a page onto
 * the parent MyApplyBackFragment, opens a RongIM private chat, or opens a dialog. The confirm
 * dialogs lead to cancelApply or notWant, which post a signed form and report the server's reply.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.rongyun.ConversationActivity;
import com.lorvorix.xianzhi.fragment.BaseFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ComplainBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.LogisticsBlockBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyApplyBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ReceiveGoodsBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiMyGoodsBean;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 根据申请状态设置不同的按钮
 * RecyclerView 调用
 */

public class MyApplyAdapter extends RecyclerView.Adapter<MyApplyAdapter.MyViewHolder> {

    /**
     * Used for inflating, dialogs, tips and the chat call. Both network callbacks cast it to
     * Activity, so it must be an Activity by the time a cancel request is sent.
     */
    Context _mContext;
    /**
     * getData() hands out this same list rather than a copy, so callers change it directly and
     * then notify the adapter.
     */
    private List<ApiMyGoodsBean> mItems = new ArrayList<>();

    private LayoutInflater mInflater;
    /**
     * Stays null until setCycleContext is called; it is only read when a request is built.
     */
    HttpCycleContext cycleContext;
    /**
     * Navigation goes through this fragment's parent. Complaint, logistics and thanks taps do
     * nothing unless that parent is a MyApplyBackFragment.
     */
    BaseFragment baseFragment;

    public MyApplyAdapter(Context context, BaseFragment baseFragment) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
        this.baseFragment = baseFragment;
    }

    public List<ApiMyGoodsBean> getData() {
        return mItems;
    }

    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_apply, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Declared final so each click listener below keeps the item of the row it was bound with.
        final ApiMyGoodsBean data = mItems.get(position);
        Common.showPic(holder.sdv_user_pic, data.getOwner().getFaceUrl());
        // Concatenating with "" gives a String, and a null name shows as the text null.
        holder.tv_user_name.setText(data.getOwner().getName() + "");
        Common.showLittlePic(holder.sdv_goods_pic, data.getGoods().getMainPic());
        holder.tv_title.setText(data.getGoods().getTitle() + "");
        holder.tv_goods_time.setText(Common.getTime(data.getCreatedAt()));
        holder.tv_apply_count.setText("申请人 " + data.getGoods().getApplyCount());
        holder.tv_gift.setText("附赠礼物：" + data.getGift());

        //先隐藏所有操作按钮
        holder.tv_complaint.setVisibility(View.GONE);
        // Holders are recycled, so every button is reset here. The steps below then turn on only
        // what this row needs, and no earlier row's buttons stay visible.
        holder.tv_private_chat.setVisibility(View.GONE);
        holder.tv_query_logistics.setVisibility(View.GONE);
        holder.tv_user_thank.setVisibility(View.GONE);
        holder.tv_cancel_apply.setVisibility(View.GONE);
        holder.tv_not_get.setVisibility(View.GONE);


        //物流信息和不要了按钮，设置不一样的状态
        if (data.getGoods().getShareType() == 1) {
            //shareType 为 1 时寄送，显示物流按钮
            holder.tv_query_logistics.setVisibility(View.VISIBLE);
        } else {
            // Any share type other than 1 gets the not-wanted button. Case 1 of the status switch
            // hides it again. Example: share type 2 with status 3 ends with complaint, private
            // chat and not-wanted visible.
            holder.tv_not_get.setVisibility(View.VISIBLE);
        }

        //先全部设置显示底部左右按钮，tip：根据状态，不显示
        holder.ll_goods_status_bottom_two.setVisibility(View.VISIBLE);
        // Restored on every bind because status 2 hides the bar and line, and a recycled holder
        // would otherwise keep them hidden.
        holder.v_bottom_line.setVisibility(View.VISIBLE);


        //申请状态 1=>申请中 2=>申请失败 3=>已成功 4=>已收到
        switch (data.getStatus()) {
            // Status 1 swaps the not-wanted button for cancel. For share type 1 this leaves
            // logistics and cancel visible. Any status outside 1 to 4 keeps the buttons chosen
            // above.
            case 1:
                holder.tv_goods_status_2.setText("申请中");
                holder.tv_cancel_apply.setVisibility(View.VISIBLE);
                holder.tv_not_get.setVisibility(View.GONE);
                break;
            case 2:
                holder.tv_goods_status_2.setText("申请失败");
                // Hiding the whole bar also hides any button turned on earlier for this row, such
                // as logistics.
                holder.ll_goods_status_bottom_two.setVisibility(View.GONE);
                holder.v_bottom_line.setVisibility(View.GONE);
                break;
            case 3:
                holder.tv_goods_status_2.setText("已成功");
                holder.tv_complaint.setVisibility(View.VISIBLE);
                holder.tv_private_chat.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.tv_goods_status_2.setText("已收到");
                holder.tv_complaint.setVisibility(View.VISIBLE);
                break;
        }
        //物品状态为 3 时显示感谢按钮
        if (data.getGoods().getStatus() == 3) {
            // Checked apart from the application status, so the thanks button can appear alongside
            // any status's buttons when the goods' status is 3.
            holder.tv_user_thank.setVisibility(View.VISIBLE);
        }


        holder.sdv_goods_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts to the default EventBus instead of navigating from the adapter, carrying
                // only the goods id.
                EventBus.getDefault().post(new GoodsEvenBus(data.getGoodsId()));
            }
        });
        holder.sdv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UserCenterEvenBus(data.getOwner().getUserId()));
            }
        });


        holder.tv_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other page links, the complaint page gets the application record's
                // id, not the goods id.
                if (baseFragment.getParentFragment() instanceof MyApplyBackFragment) {
                    ((MyApplyBackFragment) baseFragment.getParentFragment()).start(ComplainBackFragment.newInstance(3, data.getId()));
                }
            }
        });
        holder.tv_private_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //过程，先传参数，给静态全局变量，然后开始页面
                ConversationActivity.rySendInfo.title = data.getGoods().getTitle();
                // These static fields are shared by all rows and overwritten on each tap. They
                // must hold this row's goods before startPrivateChat runs, so the chat page reads
                // the latest values.
                ConversationActivity.rySendInfo.picUrl = data.getGoods().getMainPic();
                ConversationActivity.rySendInfo.status = data.getGoods().getStatus();
                ConversationActivity.rySendInfo.shareId = data.getGoods().getId();

                // 聊天页应该显示的是发布者的名称，跟标识ID
                RongIM.getInstance().startPrivateChat(_mContext, data.getOwner().getUserId(), data.getOwner().getName());
            }
        });
        holder.tv_not_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 1 asks for confirmation, and 0 explains why the user must wait. Any
                // other value makes the tap do nothing.
                if (data.getCanGobackon() == 1) {
                    notWantTip(data.getGoodsId());
                } else if (data.getCanGobackon() == 0) {
                    // Type 0 selects the 72-hour "cannot cancel this transaction" text in
                    // canNotTip.
                    canNotTip(0);
                }
            }
        });
        holder.tv_query_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logistics page is opened with the goods id.
                if (baseFragment.getParentFragment() instanceof MyApplyBackFragment) {
                    ((MyApplyBackFragment) baseFragment.getParentFragment()).start(LogisticsBlockBackFragment.newInstance(data.getGoodsId()));
                }
            }
        });
        holder.tv_user_thank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thanks page is opened with the goods id.
                if (baseFragment.getParentFragment() instanceof MyApplyBackFragment) {
                    ((MyApplyBackFragment) baseFragment.getParentFragment()).start(ReceiveGoodsBackFragment.newInstance(data.getGoodsId()));
                }
            }
        });
        holder.tv_cancel_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as not-wanted, using canCancel. The 0 case passes type 1, the
                // 24-hour "cannot cancel application" text.
                if (data.getCanCancel() == 1) {
                    cancelApplyTip(data.getGoodsId());
                } else if (data.getCanCancel() == 0) {
                    canNotTip(1);
                }
            }
        });
    }

    private void showContextMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(_mContext, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_context, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list, so it changes as soon as a caller
        // edits getData().
        return mItems.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does no view searches.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdv_user_pic;
        TextView tv_user_name;
        TextView tv_goods_status;
        SimpleDraweeView sdv_goods_pic;
        TextView tv_title;
        TextView tv_goods_time;
        TextView tv_apply_count;
        TextView tv_gift;
        TextView tv_goods_status_2;
        LinearLayout ll_goods_status_bottom_two;
        TextView tv_complaint;
        TextView tv_private_chat;
        TextView tv_query_logistics;
        TextView tv_user_thank;
        TextView tv_cancel_apply;
        View v_bottom_line;
        TextView tv_not_get;

        public MyViewHolder(View itemView) {
            super(itemView);

            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_goods_status = (TextView) itemView.findViewById(R.id.tv_goods_status);
            // Hidden once at creation and never set during binding; the status text goes to
            // tv_goods_status_2 instead.
            tv_goods_status.setVisibility(View.GONE);
            sdv_goods_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_goods_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_goods_time = (TextView) itemView.findViewById(R.id.tv_goods_time);
            tv_apply_count = (TextView) itemView.findViewById(R.id.tv_apply_count);
            tv_gift = (TextView) itemView.findViewById(R.id.tv_gift);
            tv_goods_status_2 = (TextView) itemView.findViewById(R.id.tv_goods_status_2);
            ll_goods_status_bottom_two = (LinearLayout) itemView.findViewById(R.id.ll_goods_status_bottom_two);
            tv_complaint = (TextView) itemView.findViewById(R.id.tv_complaint);
            tv_private_chat = (TextView) itemView.findViewById(R.id.tv_private_chat);
            tv_query_logistics = (TextView) itemView.findViewById(R.id.tv_query_logistics);
            tv_user_thank = (TextView) itemView.findViewById(R.id.tv_user_thank);
            tv_cancel_apply = (TextView) itemView.findViewById(R.id.tv_cancel_apply);
            v_bottom_line = itemView.findViewById(R.id.v_bottom_line);
            tv_not_get = (TextView) itemView.findViewById(R.id.tv_not_get);
        }

    }


    /**
     * 取消申请提示
     */
    private void cancelApplyTip(final String goodsId) {
        // The confirm button dismisses the dialog before sending the cancel request. The negative
        // button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setMessage("取消后将返还本次申请消耗糖果");
        builder.setTitle("确定取消该申请？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelApply(goodsId);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 不要了提示
     */
    private void notWantTip(final String goodsId) {
        // Same flow as cancelApplyTip, except that confirming sends the not-wanted request.
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setMessage("取消后将返还本次申请消耗糖果");
        builder.setTitle("确定取消？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notWant(goodsId);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 不能点的时候
     */
    private void canNotTip(int type) {
        // Type 1 shows the 24-hour application text. Any other type, including 0, shows the
        // 72-hour transaction text.
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        if (type == 1) {
            builder.setMessage("发起申请24小时后，物主仍未决定赠送对象则可以取消申请");
            builder.setTitle("暂不能取消申请");
        } else {
            builder.setMessage("申请72小时后，物主仍未发货则可以取消此次交易");
            builder.setTitle("暂不能取消");
        }
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 不要了，取消已成功的申请
     */
    private void notWant(String goodsId) {
        // Sends only the goods id, signed, to cancel an application that has already succeeded.
        MyRequestParams params = new MyRequestParams(_mContext, cycleContext);
        params.addFormDataPart("goodsId", goodsId);
        params.md5Sign();
        HttpRequest.post("https://api.giftapp.example/cancel/succeed/apply", params, new MyJsonHttpRequestCallback((Activity) _mContext) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Both branches show the server's msg text. The row list is not changed by this
                // request.
                if (200 == jsonObject.getInteger("code")) {
                    BaseCommon.tip(_mContext, jsonObject.getString("msg"));
                } else {
                    BaseCommon.tip(_mContext, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure handling is left entirely to the base callback.
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 取消申请 -- 中间会有提示信息
     */
    private void cancelApply(String goodsId) {
        MyRequestParams params = new MyRequestParams(_mContext, cycleContext);
        params.addFormDataPart("goodsId", goodsId);
        params.md5Sign();
        // Success is judged in two layers: the outer code, then data.code. For example, outer 200
        // with inner 200 shows "取消成功". Outer 200 with any other inner code shows a dialog whose
        // title and message come from the server. An outer code other than 200 gets no handling
        // here beyond the base callback.
        HttpRequest.post("https://api.giftapp.example/cancel/apply", params, new MyJsonHttpRequestCallback((Activity) _mContext) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    int code = jsonObjectData.getInteger("code");

                    if (200 == code) {
                        BaseCommon.tip(_mContext, "取消成功");
                    } else {
                        String title = jsonObjectData.getString("title");
                        String tips = jsonObjectData.getString("tips");
                        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
                        builder.setMessage(tips);
                        builder.setTitle(title);
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
    }
}

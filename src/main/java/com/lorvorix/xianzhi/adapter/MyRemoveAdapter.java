/*
 * Shows goods that were taken down, with picture, title, take-down time and a reason label chosen
 * by offType. Each row has four actions. The picture posts GoodsEvenBus. The reason button opens a
 * dialog with the full reason and a republish option. The republish button posts
 * AgainPublishEvenBus. Delete, once confirmed, sends an HTTP DELETE and drops the item from the
 * list at once. Deleting needs setCycleContext called first and the adapter built with an Activity
 * context, since deleteGoods uses both.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.AgainPublishEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyRemoveAdapter extends RecyclerView.Adapter<MyRemoveAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Null until setCycleContext is called; deleteGoods passes it into MyRequestParams, so it must
     * be set before any delete is confirmed.
     */
    HttpCycleContext cycleContext;
    /**
     * Used for dialogs and also cast to Activity in deleteGoods, so a non-Activity context would
     * throw ClassCastException when a delete runs.
     */
    Context _mContext;
    BaseBackFragment baseBackFragment;
    private List<MyShareGoodsBean> mItems = new ArrayList<>();

    public MyRemoveAdapter(Context context, BaseBackFragment baseBackFragment) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
        this.baseBackFragment = baseBackFragment;
    }

    public List<MyShareGoodsBean> getData() {
        return mItems;
    }


    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = mInflater.inflate(R.layout.item_goods_remove, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MyShareGoodsBean data = mItems.get(position);
        //显示物品图片
        Common.showLittlePic(holder.sdv_goods_pic, data.getMainPic());
        //显示物品标题
        holder.tv_title.setText(data.getTitle());
        //显示下架时间
        try {
            // offAt is a String parsed with Integer.parseInt. A non-numeric value such as "abc"
            // throws before setText, so the exception is printed and the time view is not updated.
            holder.tv_goods_time.setText(Common.getTime(Integer.parseInt(data.getOffAt())) + "下架");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //显示下架原因
        //1. 自行下架 2. 审核失败 3. 用户举报 4. 交易纠纷 5. 超时未送出
        switch (data.getOffType()) {
            case 1:
                holder.tv_apply_count.setText("自行下架");
                break;
            case 2:
                holder.tv_apply_count.setText("审核失败");
                break;
            case 3:
                holder.tv_apply_count.setText("用户举报");
                break;
            case 4:
                holder.tv_apply_count.setText("交易纠纷");
                break;
            case 5:
                holder.tv_apply_count.setText("超时未送出");
                break;
        }
        //图片点击事件
        holder.sdv_goods_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到物品主页
                EventBus.getDefault().post(new GoodsEvenBus(data.getId()));
            }
        });
        //下架原因点击事件
        holder.tv_goods_sold_out_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出下架原因
                outReason(data);
            }
        });
        //重新发布点击事件
        holder.tv_again_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入发布页面
                EventBus.getDefault().post(new AgainPublishEvenBus(data.getTitle(), data.getDescription(), data.getPics(), 1));
            }
        });
        //删除点击事件
        holder.tv_goods_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除物品信息
                AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
                builder.setMessage("确定后该物品信息将被永久删除");
                builder.setTitle("确定删除该信息？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is only started here, not awaited. The row is removed
                        // locally whatever the server later answers, and a failed delete is not
                        // put back.
                        dialog.dismiss();
                        deleteGoods(data.getId());
                        // Uses the position captured at bind time; notifyDataSetChanged rebinds
                        // every row, which gives each listener a fresh position after the removal.
                        mItems.remove(position);
                        notifyDataSetChanged();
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
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        //物品图片
        SimpleDraweeView sdv_goods_pic;
        //物品标题
        TextView tv_title;
        //物品下架时间
        TextView tv_goods_time;
        //下架原因
        TextView tv_apply_count;
        TextView tv_goods_sold_out_reason;
        //重新发布
        TextView tv_again_publish;
        //删除
        TextView tv_goods_delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            sdv_goods_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_goods_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_goods_time = (TextView) itemView.findViewById(R.id.tv_goods_time);
            tv_apply_count = (TextView) itemView.findViewById(R.id.tv_apply_count);
            tv_goods_sold_out_reason = (TextView) itemView.findViewById(R.id.tv_goods_sold_out_reason);
            tv_again_publish = (TextView) itemView.findViewById(R.id.tv_again_publish);
            tv_goods_delete = (TextView) itemView.findViewById(R.id.tv_goods_delete);
        }
    }

    /**
     * Shows the server-provided offReason as the message and offers the same republish path as the
     * row's republish button.
     */
    private void outReason(final MyShareGoodsBean data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setMessage(data.getOffReason());
        builder.setTitle("下架原因");
        builder.setPositiveButton("立即修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //进入发布页面
                EventBus.getDefault().post(new AgainPublishEvenBus(data.getTitle(), data.getDescription(), data.getPics(), 1));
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
     * 删除物品
     *
     * @param goodsId
     */
    private void deleteGoods(String goodsId) {

        // The params carry the context and cycleContext and are signed before being handed to the
        // request.
        MyRequestParams params = new MyRequestParams(_mContext, cycleContext);
        params.md5Sign();

        // The target is the goods base path with goodsId appended. The callback is built from
        // _mContext cast to Activity.
        HttpRequest.delete("https://api.sample-host.example/goods/" + goodsId, params, new MyJsonHttpRequestCallback((Activity) _mContext) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only a body code of 200 shows the success tip; any other code shows nothing here
                // beyond what super.onSuccess does.
                if (200 == jsonObject.getInteger("code")) {
                    BaseCommon.tip(_mContext, "删除成功");
                }
            }
        });
    }
}

/*
 * Shows frozen-candy records as list rows and turns each row's button into an action. The caller
 * fills the list returned by getData() and triggers the refresh, because the adapter never
 * notifies itself. Each bind sets the picture, texts and a click handler from one CandyFreezeBean.
 * The op "D01-05" fetches the goods details over HTTP, writes them into the static
 * ConversationActivity.rySendInfo and then opens a RongIM private chat. Any other op is posted on
 * EventBus as a CommonEvenBus that carries the goods id.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.lorvorix.xianzhi.activity.rongyun.ConversationActivity;
import com.lorvorix.xianzhi.entity.CandyFreezeBean;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsDetailsBean;
import com.lorvorix.xianzhi.update_view.eventbus.CommonEvenBus;
import com.lorvorix.xianzhi.util.Common;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CandyFreezeAdapter extends RecyclerView.Adapter<CandyFreezeAdapter.MyViewHolder> {

    private List<CandyFreezeBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Must be an Activity, because postData casts it to Activity for the request callback.
     */
    Context _mContext;
    HttpCycleContext httpCycleContext;

    public CandyFreezeAdapter(Context context, HttpCycleContext httpCycleContext) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
        this.httpCycleContext = httpCycleContext;
    }

    /**
     * Returns the live backing list, not a copy, so callers add rows here and then call a notify
     * method themselves.
     */
    public List<CandyFreezeBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_candy_task, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CandyFreezeBean data = mItems.get(position);

        // Only sdv_pic is used here; the holder hides sdv_user_pic in the shared item_candy_task
        // layout.
        Common.showPic(holder.sdv_pic, data.getMainPic());
        holder.tv_task_name.setText(data.getCondition());
        // The frozen amount gets a plus sign, so 5 shows as "+5".
        holder.tv_reward_num.setText("+" + data.getFrozenCandy());
        // The formatted time is joined directly to the description with no separator between them.
        holder.tv_task_des.setText(Common.getTime(data.getCreatedAt()) + data.getDescription());
        holder.tv_go_task.setText(data.getButtonName());

        holder.tv_go_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling equals on the constant keeps a null op from throwing; a null op goes to
                // the else branch and posts CommonEvenBus(null).
                if ("D01-05".equals(data.getOp())) {
                    postData(true, data.getToUserId(), data.getGoodsId());
                } else {
                    CommonEvenBus commonEve = new CommonEvenBus(data.getOp());
                    commonEve.setGoodsId(data.getGoodsId());
                    EventBus.getDefault().post(commonEve);
                }
            }
        });
    }

    /**
     * Adapter-wide holders for the last fetched goods details, shared by every row and overwritten
     * on each successful response.
     */
    ApiGoodsDetailsBean goodsDetailsBean;
    String title;
    int status;
    String shareId;

    private void postData(Boolean isShowTip, final int toUserId, String goodId) {
        MyRequestParams params = new MyRequestParams(_mContext, httpCycleContext);
        params.md5Sign();
        // Requests the goods detail by id with md5-signed params; the chat partner is the row's
        // toUserId, not a value from the response.
        HttpRequest.get("https://api.shop.example/goods/" + goodId, params, new MyJsonHttpRequestCallback((Activity) _mContext, true) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // The chat is with the goods' recipient, whose name titles it.
                    String toUserName = null;
                    // Without a data object, rySendInfo is not touched and the chat still opens,
                    // with a null name.
                    if (dataJson != null) {
                        goodsDetailsBean = JSONObject.parseObject(dataJson.toJSONString(), ApiGoodsDetailsBean.class);
                        title = goodsDetailsBean.getTitle();
                        status = goodsDetailsBean.getStatus();
                        shareId = goodsDetailsBean.getId();
                        // rySendInfo is static and is filled before startPrivateChat, so the
                        // conversation screen can read the goods title, picture, status and id.
                        ConversationActivity.rySendInfo.title = title;
                        ConversationActivity.rySendInfo.picUrl = goodsDetailsBean.getMainPic();
                        ConversationActivity.rySendInfo.status = status;
                        ConversationActivity.rySendInfo.shareId = shareId;
                        if (goodsDetailsBean.getToUser() != null) {
                            toUserName = goodsDetailsBean.getToUser().getName();
                        }
                    }

                    RongIM.getInstance().startPrivateChat(_mContext, String.valueOf(toUserId), toUserName);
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
            // Hidden because this adapter shows the goods picture instead; CandyTaskAdapter hides
            // the other image of the same layout.
            sdv_user_pic.setVisibility(View.GONE);
        }
    }
}

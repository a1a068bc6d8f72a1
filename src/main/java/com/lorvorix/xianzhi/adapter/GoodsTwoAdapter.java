/*
 * Binds goods into a two-column RecyclerView list: each row shows the main picture, title, like
 * count, a status label and a like icon. Tapping a row posts a GoodsEvenBus with the goods id.
 * Tapping like marks the item locally, refreshes the list and sends a signed praise request
 * through hasPraise. The caller fills getData's list and supplies, via setCycleContext, the
 * HttpCycleContext that goes into each request.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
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
import com.lorvorix.xianzhi.entity.GoodsBean;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品两列列表适配器
 */
public class GoodsTwoAdapter extends RecyclerView.Adapter<GoodsTwoAdapter.MyViewHolder> {

    /**
     * Passed to MyRequestParams for every praise request; it stays null until setCycleContext is
     * called.
     */
    HttpCycleContext cycleContext;
    private List<GoodsBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;

    Activity _mContext;

    public GoodsTwoAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);

        _mContext = context;
    }

    public List<GoodsBean> getData() {
        return mItems;
    }

    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_two, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final GoodsBean data = mItems.get(position);

        Common.showLittlePic(holder.sdv_pic, data.getMainPic());
        // A null result from Common.getTitle means the plain title is shown; otherwise the view is
        // cleared and the span is appended.
        SpannableString spannableString = Common.getTitle(data.getTitle(), _mContext);
        if (spannableString == null) {
            holder.tv_title.setText(data.getTitle());
        } else {
            holder.tv_title.setText("");
            holder.tv_title.append(spannableString);
        }

        holder.tv_like_num.setText("" + data.getPraiseCount());

        // Only status 4 shows the status label; the else branch hides it again on recycled
        // holders.
        if (data.getStatus() == 4) {
            holder.tv_goods_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_goods_status.setVisibility(View.GONE);
        }

        // The icon follows getHasPraise, which the like click sets before rebinding.
        if (data.getHasPraise()) {
            holder.iv_like_tip.setImageResource(R.mipmap.homepage_nice_selected2x);
        } else {
            holder.iv_like_tip.setImageResource(R.mipmap.homepage_nice2x);
        }

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new GoodsEvenBus(data.getId()));
            }
        });

        holder.ll_like.setOnClickListener(new View.OnClickListener() {//点赞
            @Override
            public void onClick(View v) {
                // Only an item not yet liked is handled, so repeated taps send no further
                // requests. The flag and the icon change before the request is sent, and the shown
                // response handling never resets them.
                if (!data.getHasPraise()) {
                    data.setHasPraise(true);
                    notifyDataSetChanged();
                    hasPraise(data.getId());
                }
            }
        });

        // Even positions (0, 2, 4...) show v_front and odd ones show v_later. Both views are set
        // on each bind because holders move between positions.
        if (position % 2 == 0) {
            holder.v_front.setVisibility(View.VISIBLE);
            holder.v_later.setVisibility(View.GONE);
        } else {
            holder.v_front.setVisibility(View.GONE);
            holder.v_later.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * 点赞
     */
    private void hasPraise(String id) {

        // The form is signed with md5Sign after the goodsId part is added, then posted. The
        // success callback only calls the base handler and checks the code.
        MyRequestParams params = new MyRequestParams(_mContext, cycleContext);
        params.addFormDataPart("goodsId", id);
        params.md5Sign();
        HttpRequest.post("https://api.shop-service.example/goods/praise", params, new MyJsonHttpRequestCallback(_mContext, false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {

                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View v_front;
        private LinearLayout ll_item;
        TextView tv_goods_status;
        SimpleDraweeView sdv_pic;
        TextView tv_title;
        LinearLayout ll_like;
        TextView tv_like_num;
        ImageView iv_like_tip;
        View v_later;

        public MyViewHolder(View itemView) {
            super(itemView);

            v_front = itemView.findViewById(R.id.v_front);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_goods_status = (TextView) itemView.findViewById(R.id.tv_goods_status);
            sdv_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            ll_like = (LinearLayout) itemView.findViewById(R.id.ll_like);
            tv_like_num = (TextView) itemView.findViewById(R.id.tv_like_num);
            iv_like_tip = (ImageView) itemView.findViewById(R.id.iv_like_tip);
            v_later = itemView.findViewById(R.id.v_later);
        }
    }
}

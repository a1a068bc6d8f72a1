/*
 * Renders the goods feed, one row per ApiGoodsListBean, with the poster, a status label, a picture
 * grid, the title, the location and counters. Taps are turned into EventBus events that others
 * handle: the row or picture area opens the goods, and the avatar opens the user centre. A like is
 * the only action done here. When the user is logged in, it updates the bean right away, refreshes
 * the list and POSTs the praise with the HttpCycleContext set through setCycleContext. When the
 * user is logged out, it posts LoginNeedEvenBus instead.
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
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsListBean;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.LoginNeedEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.MyViewHolder> {

    /**
     * Filled by the caller through getData(); the adapter only changes its contents when a like is
     * made.
     */
    private List<ApiGoodsListBean> mItems = new ArrayList<>();
    public int from = 1;
    private LayoutInflater mInflater;
    Activity _mContext;
    /**
     * Starts as null; set it through setCycleContext before likes can happen, because hasPraise
     * passes it into MyRequestParams.
     */
    HttpCycleContext cycleContext;

    public GoodsAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);
        _mContext = context;
    }

    public List<ApiGoodsListBean> getData() {
        return mItems;
    }

    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_one, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Resets the name colour on every bind, because rows are recycled; otherwise a row that
        // once showed the official account would keep the highlight colour.
        holder.tv_user_name.setTextColor(_mContext.getResources().getColor(R.color.t01));
        final ApiGoodsListBean data = mItems.get(position);

        Common.showLittlePic(holder.userHead, data.getUser().getFaceUrl());
        holder.tv_user_name.setText(data.getUser().getName());
        // the official account's name is highlighted
        if (holder.tv_user_name.getText().toString().trim().equals("官方账号")) {
            holder.tv_user_name.setTextColor(_mContext.getResources().getColor(R.color.main));
        }
        // Status 2, 3 or 4 shows the label; other values make it INVISIBLE, so the row keeps its
        // space.
        if (data.getStatus() == 4 || data.getStatus() == 2 || data.getStatus() == 3) {
            holder.tv_goods_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_goods_status.setVisibility(View.INVISIBLE);
        }

        // A new GoodsPicAdapter is built for each bind, so the grid always shows this item's
        // pictures.
        holder.mgv_pic.setAdapter(new GoodsPicAdapter(_mContext, data.getPics()));
        SpannableString spannableString = Common.getTitle(data.getTitle(), _mContext);
        // Common.getTitle returns null when no styled title applies; the styled text is appended
        // after the view is cleared, so no text from a recycled row remains.
        if (spannableString == null) {
            holder.tv_goods_title.setText(data.getTitle());
        } else {
            holder.tv_goods_title.setText("");
            holder.tv_goods_title.append(spannableString);
        }
        holder.tv_description.setText(data.getDescription());

        // The location is shown once when province and city match, for example "Beijing";
        // otherwise both appear, as in "Zhejiang | Hangzhou".
        if (data.getProvince().equals(data.getCity())) {
            holder.address_city.setText(data.getProvince());
        } else {
            holder.address_city.setText(data.getProvince() + " | " + data.getCity());
        }

        // Prefixing "" turns the count into text; setText with a bare int would treat it as a
        // resource id.
        holder.tv_apply_num.setText("" + data.getApplyCount());
        holder.tv_comment_num.setText("" + data.getMsgCount());
        holder.tv_like_num.setText("" + data.getPraiseCount());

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

        holder.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UserCenterEvenBus(data.getUser().getUserId()));
            }
        });

        holder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManage.getUserManage(_mContext).userInfo.getLogin()) {
                    // An item that is already praised ignores the tap, so there is no unlike and
                    // no repeat request.
                    if (!data.getHasPraise()) {
                        data.setHasPraise(true);
                        data.setPraiseCount(data.getPraiseCount() + 1);
                        // The bean is changed and the whole list refreshed before the request is
                        // sent, so the icon and count update at once.
                        GoodsAdapter.this.notifyDataSetChanged();
                        hasPraise(data);
                    }
                } else {
                    EventBus.getDefault().post(new LoginNeedEvenBus());
                }
            }
        });

        holder.v_pic_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new GoodsEvenBus(data.getId()));
            }
        });
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * POSTs the signed goodsId; the row was already updated before the call, and a code-200 reply
     * does nothing more.
     */
    private void hasPraise(ApiGoodsListBean data) {

        MyRequestParams params = new MyRequestParams(_mContext, cycleContext);

        params.addFormDataPart("goodsId", data.getId());
        params.md5Sign();
        HttpRequest.post("https://api.shop.example/goods/praise", params, new MyJsonHttpRequestCallback(_mContext, false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {

                }
            }
        });
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private View ll_item;
        SimpleDraweeView userHead;
        TextView tv_user_name;
        TextView tv_goods_status;
        MyGridView mgv_pic;
        View v_pic_content;
        TextView tv_goods_title;
        TextView tv_description;
        TextView address_city;
        TextView tv_apply_num;
        TextView tv_comment_num;
        LinearLayout ll_like;
        ImageView iv_like_tip;
        TextView tv_like_num;

        public MyViewHolder(View itemView) {
            super(itemView);

            ll_item = itemView.findViewById(R.id.ll_item);
            // The avatar view is found under the id sdv_user_pic.
            userHead = itemView.findViewById(R.id.sdv_user_pic);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_goods_status = itemView.findViewById(R.id.tv_goods_status);
            mgv_pic = itemView.findViewById(R.id.mgv_pic);
            v_pic_content = itemView.findViewById(R.id.v_pic_content);
            tv_goods_title = itemView.findViewById(R.id.tv_goods_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            address_city = itemView.findViewById(R.id.address_city);
            tv_apply_num = itemView.findViewById(R.id.tv_apply_num);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            ll_like = itemView.findViewById(R.id.ll_like);
            iv_like_tip = itemView.findViewById(R.id.iv_like_tip);
            tv_like_num = itemView.findViewById(R.id.tv_like_num);
        }
    }
}

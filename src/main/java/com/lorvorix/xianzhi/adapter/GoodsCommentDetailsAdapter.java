/*
 * Binds the replies under one goods comment into a RecyclerView list. Each row shows the replier's
 * avatar, name (prefixed "(物主)" when the id matches goodsUserId) and time. getClickableSpan turns
 * the reply text into "回复target:content", with the target's name as a Clickable span. Tapping that
 * name, or an avatar, posts a UserCenterEvenBus with the user's id. Row taps and long presses go
 * to listeners the caller registers; the caller also fills the list returned by getData.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsRepliesBean;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.widget.CustomLinkMovementMethod;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品评论回复列表适配器
 */
public class GoodsCommentDetailsAdapter extends RecyclerView.Adapter<GoodsCommentDetailsAdapter.MyViewHolder> {

    private OnItemClickListener mClickListener;
    private onItemLongClickListener mLongClickListener;
    /**
     * Filled by the caller through getData, after which the adapter must be notified.
     */
    private List<ApiGoodsCommentsRepliesBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    public String goodsUserId = "";//物主用户id

    Context _mContext;

    public GoodsCommentDetailsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        _mContext = context;
    }

    public List<ApiGoodsCommentsRepliesBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_comment_details, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ApiGoodsCommentsRepliesBean data = mItems.get(position);
        Common.showPic(holder.sdv_user_pic, data.getUser().getFaceUrl());

        if (goodsUserId.equals(data.getUser().getUserId())) {//若该评论属于物主
            holder.tv_name.setText("(物主)" + data.getUser().getName());
        } else {
            holder.tv_name.setText(data.getUser().getName());
        }

        Common.showTimeView(holder.tv_time_tip, data.getCreatedAt());

        // The author already appears in tv_name, so the content text carries only the optional
        // reply target.
        getClickableSpan(holder.tv_content, data);

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v);
                }
            }
        });

        // Returning true consumes the long press, so no click follows it.
        holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongClickListener != null) {
                    mLongClickListener.onItemLongClick(position, v);
                }

                return true;
            }
        });

        holder.sdv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UserCenterEvenBus(data.getUser().getUserId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setOnLongClickListener(onItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public interface onItemLongClickListener {
        void onItemLongClick(int position, View v);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item;
        SimpleDraweeView sdv_user_pic;
        TextView tv_name, tv_time_tip, tv_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time_tip = (TextView) itemView.findViewById(R.id.tv_time_tip);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }


    /**
     * 添加点击事件
     */
    private void getClickableSpan(TextView tv, ApiGoodsCommentsRepliesBean data) {
        // userEnd stays 0 because no author name comes before 回复. Example: target Bo, not the
        // owner, gives 回复Bo:... with the span [2,4). If Bo is the owner, endNum is 6 and [2,8)
        // covers (物主)Bo.
        int userEnd = 0;
        int endNum = 2;
        String content = "";
        SpannableString spannableString;

        // A target is recognised by a non-empty user id rather than a name. getUserId is used
        // without a null check, so a target object must carry a non-null id.
        if (data.getReplyUser() != null && data.getReplyUser().getUserId().length() > 0) {
            content += "回复";
            if (goodsUserId.equals(data.getReplyUser().getUserId())) {//若该回复属于物主
                content += "(物主)";
                endNum += 4;
            }
            content += data.getReplyUser().getName();
            spannableString = new SpannableString(content + ":" + data.getContent());
            spannableString.setSpan(new Clickable(data.getReplyUser().getUserId()), 2, userEnd + endNum + data.getReplyUser().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Without a target the text is the plain content and holds no link.
            spannableString = new SpannableString(data.getContent());
        }

        tv.setText(spannableString);
        tv.setMovementMethod(CustomLinkMovementMethod.getInstance());//设置可以点击释放为自己设置的方法所覆盖
    }


    /**
     * Link span for the reply target: onClick posts the stored user id, and updateDrawState reads
     * the colour from _mContext resources.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        String userId = "";

        public Clickable(String userId) {
            this.userId = userId;
        }

        public void onClick(View v) {
            EventBus.getDefault().post(new UserCenterEvenBus(userId));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(_mContext.getResources().getColor(R.color.red));// 设置超链接的颜色
            ds.setUnderlineText(false); // 不显示下划线
        }
    }
}

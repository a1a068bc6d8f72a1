/*
 * Binds top-level goods comments into a RecyclerView list: each row shows the author's avatar,
 * name, time and text, plus previews of up to two replies and a label for the rest. The caller
 * fills the list returned by getData, sets goodsUserId so the owner's entries get the "(物主)"
 * prefix, and registers click and long-click listeners. Reply previews come from getClickableSpan
 * as spannable text whose name ranges are Clickable spans. Tapping such a name, or an avatar,
 * posts a UserCenterEvenBus with that user's id on the default EventBus.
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
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsBean;
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsRepliesBean;
import com.lorvorix.xianzhi.update_view.eventbus.UserCenterEvenBus;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.widget.CustomLinkMovementMethod;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品评论适配器
 */
public class GoodsCommentAdapter extends RecyclerView.Adapter<GoodsCommentAdapter.MyViewHolder> {

    private OnItemClickListener mClickListener;
    private onItemLongClickListener mLongClickListener;
    /**
     * Backing list handed out by getData; no method here changes it, so callers edit it directly
     * and then notify the adapter.
     */
    private List<ApiGoodsCommentsBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * equals is called on this value, so it must stay non-null.
     */
    public String goodsUserId = "";//物主用户id

    Context _mContext;

    public GoodsCommentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        _mContext = context;
    }

    public List<ApiGoodsCommentsBean> getData() {
        return mItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_comment, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ApiGoodsCommentsBean data = mItems.get(position);

        Common.showPic(holder.sdv_user_pic, data.getUser().getFaceUrl());

        // A comment whose user id is null fails equals and shows the bare name.
        if (goodsUserId.equals(data.getUser().getUserId())) {//若该评论属于物主
            holder.tv_name.setText("(物主)" + data.getUser().getName());
        } else {
            holder.tv_name.setText(data.getUser().getName());
        }

        holder.tv_time_tip.setText(Common.getTime(data.getCreatedAt()));

        holder.tv_content.setText(data.getContent());

        // Every reply view is hidden first because holders are recycled; the checks below then
        // show only as many as this comment's total needs.
        holder.v_content.setVisibility(View.GONE);
        holder.tv_content_1.setVisibility(View.GONE);
        holder.tv_content_2.setVisibility(View.GONE);
        holder.tv_most.setVisibility(View.GONE);

        // getTotal decides which previews appear, so getReplies must hold at least one entry when
        // the total is 1, and two when it is 2 or more, or get throws.
        if (data.getTotal() > 0) {
            holder.v_content.setVisibility(View.VISIBLE);
            holder.tv_content_1.setVisibility(View.VISIBLE);
            getClickableSpan(holder.tv_content_1, data.getReplies().get(0));
        }

        if (data.getTotal() > 1) {
            holder.tv_content_2.setVisibility(View.VISIBLE);
            getClickableSpan(holder.tv_content_2, data.getReplies().get(1));
        }

        if (data.getTotal() > 2) {
            holder.tv_most.setVisibility(View.VISIBLE);
        }
        // The text is set even while the label stays hidden; a total of 5 reads 查看剩余3条回复..., since
        // the two previews are subtracted.
        holder.tv_most.setText("查看剩余" + (data.getTotal() - 2) + "条回复...");

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v);
                }
            }
        });

        // Returning true consumes the long press, so the row's click listener does not also fire.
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
        // The remaining-replies label fires the same item callback as a row tap, with the
        // bind-time position; the View argument tells the two apart.
        holder.tv_most.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v);
                }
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
        TextView tv_name, tv_time_tip, tv_content, tv_content_1, tv_content_2, tv_most;
        View v_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            sdv_user_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time_tip = (TextView) itemView.findViewById(R.id.tv_time_tip);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            v_content = itemView.findViewById(R.id.v_content);
            tv_content_1 = (TextView) itemView.findViewById(R.id.tv_content_1);
            tv_content_2 = (TextView) itemView.findViewById(R.id.tv_content_2);
            tv_most = (TextView) itemView.findViewById(R.id.tv_most);
        }
    }

    /**
     * 添加点击事件
     */
    private void getClickableSpan(TextView tv, ApiGoodsCommentsRepliesBean data) {
        // Builds "author回复target:content", with the middle part only when a target name exists,
        // and makes both names links. Example: author Ann, target Bo, neither the owner, gives
        // Ann回复Bo:..., userEnd 3 and a target span [5,7). If Bo is the owner, endNum becomes 6 and
        // the span [5,11) covers (物主)Bo.
        int userEnd = 0;
        int endNum = 2;
        String content = "";
        SpannableString spannableString;

        if (goodsUserId.equals(data.getUser().getUserId())) {//若该评论属于物主
            content = "(物主)";
        }

        content += data.getUser().getName();
        // userEnd marks the end of the author part, owner prefix included, and anchors both spans.
        userEnd = content.length();

        if (data.getReplyUser() != null && !BaseCommon.empty(data.getReplyUser().getName())) {
            content += "回复";
            if (goodsUserId.equals(data.getReplyUser().getUserId())) {//若该回复属于物主
                content += "(物主)";
                // endNum counts the characters between userEnd and the target's name: 2 for 回复,
                // plus 4 for the owner prefix.
                endNum += 4;
            }
            content += data.getReplyUser().getName();
            spannableString = new SpannableString(content + ":" + data.getContent());
            spannableString.setSpan(new Clickable(data.getReplyUser().getUserId()), userEnd + 2, userEnd + endNum + data.getReplyUser().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            spannableString = new SpannableString(content + ":" + data.getContent());
        }

        // The author span covers [0, userEnd), so an owner prefix is clickable too.
        spannableString.setSpan(new Clickable(data.getUser().getUserId()), 0, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spannableString);
        // A movement method is needed for taps to reach a ClickableSpan's onClick.
        tv.setMovementMethod(CustomLinkMovementMethod.getInstance());//设置可以点击释放为自己设置的方法所覆盖
    }


    /**
     * Link span for user names. onClick posts the stored id. Its colour is read from _mContext
     * resources on each draw.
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

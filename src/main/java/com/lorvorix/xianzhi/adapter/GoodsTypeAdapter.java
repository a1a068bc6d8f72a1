/*
 * Shows goods categories in a RecyclerView, each row with a picture, a title and an English title,
 * and marks the row whose id equals the goodsId given at construction. Callers fill the list
 * returned by getData, and taps go to the registered OnItemClickListener with the bound position.
 * The screen width is read once in the constructor and later used by each view holder to size its
 * picture area.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.GoodsTypeBean;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.MyViewHolder> {

    /**
     * Backing list handed out directly by getData, so callers change the rows through that same
     * reference.
     */
    private List<GoodsTypeBean> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    Context _mContext;
    /**
     * Id of the selected category; a row shows its selection markers only when its bean id equals
     * this string.
     */
    String goodsId = "";
    OnItemClickListener onItemClickListener;
    /**
     * Screen width in pixels, set in the constructor before any view holder is created, because
     * holders size themselves from it.
     */
    int mScreenWidth = 0;

    public List<GoodsTypeBean> getData() {
        return mItems;
    }

    /**
     * The context must be an Activity, since it is cast to one to read the display metrics, and
     * any other Context fails the cast.
     */
    public GoodsTypeAdapter(Context context, String goodsId) {
        this.mInflater = LayoutInflater.from(context);
        this._mContext = context;
        this.goodsId = goodsId;
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are recycled, so every view state is set on each bind.
        final GoodsTypeBean data = mItems.get(position);
        holder.iv_goods_type_pic.setImageURI(data.getPic());
        holder.tv_goods_type_name.setText(data.getTitle());
        holder.tv_goods_type_name_e.setText(data.getEnglishTitle());
        // Both the visible and the gone branch are needed, or a recycled row would keep the
        // markers of the item it showed before.
        if (goodsId.equals(data.getId())) {
            holder.iv_goods_type_choose.setVisibility(View.VISIBLE);
            holder.iv_goods_type_pic_choose.setVisibility(View.VISIBLE);
        } else {
            holder.iv_goods_type_choose.setVisibility(View.GONE);
            holder.iv_goods_type_pic_choose.setVisibility(View.GONE);
        }
        // The listener sees the position captured at bind time, and a click does nothing when no
        // listener has been set.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        SimpleDraweeView iv_goods_type_pic;
        ImageView iv_goods_type_pic_choose;
        ImageView iv_goods_type_choose;
        TextView tv_goods_type_name;
        TextView tv_goods_type_name_e;
        RelativeLayout rl_goods_type;


        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_goods_type_pic = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_type_pic);
            iv_goods_type_pic_choose = (ImageView) itemView.findViewById(R.id.iv_goods_type_pic_choose);
            iv_goods_type_choose = (ImageView) itemView.findViewById(R.id.iv_goods_type_choose);
            tv_goods_type_name = (TextView) itemView.findViewById(R.id.tv_goods_type_name);
            tv_goods_type_name_e = (TextView) itemView.findViewById(R.id.tv_goods_type_name_e);
            rl_goods_type = (RelativeLayout) itemView.findViewById(R.id.rl_goods_type);

            // Makes the picture area a square one fifth of the screen width, so five fit across; a
            // 1080-pixel-wide screen gives 216 by 216 pixels.
            ViewGroup.LayoutParams params = rl_goods_type.getLayoutParams();
            params.height = mScreenWidth / 5;
            params.width = mScreenWidth / 5;
            rl_goods_type.setLayoutParams(params);
        }
    }

}

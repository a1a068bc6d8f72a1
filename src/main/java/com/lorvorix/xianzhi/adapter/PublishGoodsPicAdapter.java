/*
 * Shows the pictures picked for a goods listing as a grid of tiles, each either a picture with a
 * cancel button or a placeholder "add" tile. Each bean's status drives an overlay: 2 shows a
 * failure panel and 1 shows an upload progress bar. Tile height comes from one fifth of the screen
 * width, measured once in the constructor and read by every view holder. Cancelling a tile edits
 * the shared list and rebinds everything. Tapping a failure panel hands the whole list to the
 * upload helper.
 */
package com.lorvorix.xianzhi.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
import com.lorvorix.xianzhi.alibabaOSS.PublishGoodsUploadPic;
import com.lorvorix.xianzhi.entity.PublishGoodsPicBean;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PublishGoodsPicAdapter extends RecyclerView.Adapter<PublishGoodsPicAdapter.MyViewHolder> {
    private List<PublishGoodsPicBean> mItems;
    private LayoutInflater mInflater;
    Context _mContext;

    public List<PublishGoodsPicBean> getData(){
        return mItems;
    }

    OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    PublishGoodsUploadPic publishGoodsUploadPic;
    public void setPublishGoodsUploadPic(PublishGoodsUploadPic publishGoodsUploadPic) {
        this.publishGoodsUploadPic = publishGoodsUploadPic;
    }

    /**
     * The context must be an Activity, because it is cast to one to read the display width; any
     * other Context throws ClassCastException.
     */
    public PublishGoodsPicAdapter(Context context) {
        mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        _mContext = context;

        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay().getMetrics(metric);
        // For example, a 1080-pixel-wide screen gives picWidth 216.
        picWidth = metric.widthPixels / 5;
    }

    /**
     * Field initializers run before the constructor body whatever their place in the source, so
     * this 0 is overwritten by the constructor.
     */
    public int picWidth = 0;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_pubilsh_goods_pic, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        PublishGoodsPicBean data = mItems.get(position);
        // getAdd() true marks a real picture; false marks the placeholder tile.
        if(data.getAdd())
        {
            if( data.getLocalPath().length() ==0 ) {
                Common.showLittlePic(holder.sdv_pic, data.getsPath());
            } else
            {
                BaseCommon.setLocalPic(holder.sdv_pic , "file://" + data.getLocalPath());
            }
           holder.iv_cancel.setVisibility(View.VISIBLE);
        } else {
           // Builds a res: URI whose path is the numeric drawable id, which lets Fresco's
           // SimpleDraweeView load a bundled resource.
           holder.sdv_pic.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.publish_add2x)).build());
           holder.iv_cancel.setVisibility(View.INVISIBLE);
        }

        // Holders are recycled, so every overlay is hidden first; otherwise a previous item's
        // failure or progress state would leak into this tile.
        holder.ll_defeated.setVisibility(View.GONE);
        holder.ll_uploading.setVisibility(View.GONE);
        holder.v_uploading_pic_t.setVisibility(View.GONE);
        holder.v_uploading_pic.setVisibility(View.GONE);
        switch (data.getStatus())
        {
            case 2:
                holder.ll_defeated.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.ll_uploading.setVisibility(View.VISIBLE);
                // Prefixing "" converts the int progress to a String, so setText treats it as text
                // rather than a resource id.
                holder.tv_uploading_progress.setText(""+data.getProgress());
                holder.v_uploading_pic_t.setVisibility(View.VISIBLE);
                holder.v_uploading_pic.setVisibility(View.VISIBLE);
                // Zero height with weights progress and 100 minus progress splits the tile in
                // proportion, e.g. progress 30 gives weights 30 and 70; progress is expected to
                // stay within 0 to 100.
                holder.v_uploading_pic_t.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, data.getProgress()));
                holder.v_uploading_pic.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 100-data.getProgress()));
                break;
        }

        holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 8 items and a picture in the last slot, no add tile is left, so a new bean
                // is appended before the removal. Example: 8 pictures, cancel one, append makes 9,
                // remove leaves 8.
                if( mItems.size() == 8)
                {
                    if( mItems.get(7).getAdd())
                        mItems.add(new PublishGoodsPicBean());
                }
                // Removes by the position captured at bind time; the full notifyDataSetChanged
                // rebinds every tile, so each listener gets a fresh position.
                mItems.remove(position);
                notifyDataSetChanged();

            }
        });

        holder.sdv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( onItemClickListener!= null)
                    onItemClickListener.onItemClick(position, v);
            }
        });

        holder.ll_defeated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries by passing the entire list, not just this item, to the uploader.
                if( publishGoodsUploadPic != null)
                    publishGoodsUploadPic.asyncPutObjectFromLocalFile(mItems);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv_pic;
        ImageView iv_cancel;
        RelativeLayout rl_content;
        LinearLayout ll_defeated;
        LinearLayout ll_uploading;
        TextView tv_uploading_progress;
        View v_uploading_pic;
        View v_uploading_pic_t;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            sdv_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
            ll_defeated = (LinearLayout) itemView.findViewById(R.id.ll_defeated);
            v_uploading_pic = itemView.findViewById(R.id.v_uploading_pic);
            v_uploading_pic_t = itemView.findViewById(R.id.v_uploading_pic_t);
            ll_uploading = (LinearLayout) itemView.findViewById(R.id.ll_uploading);
            tv_uploading_progress = (TextView) itemView.findViewById(R.id.tv_uploading_progress);
            iv_cancel = (ImageView) itemView.findViewById(R.id.iv_cancel);

            //高度按屏幕宽度的五分之一设置
            ViewGroup.LayoutParams linearParams = rl_content.getLayoutParams();
            // Leaves a 10-pixel gap, e.g. 216 becomes a 206-pixel tall tile.
            linearParams.height = picWidth - 10;
            rl_content.setLayoutParams(linearParams);

        }
    }
}

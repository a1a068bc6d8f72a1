/*
 * Feeds a RecyclerView with image file paths. Each row shows its picture through Fresco and has a
 * close button that deletes that path. The adapter shares its backing list with callers through
 * getData and setData. It reports each deletion to the listener set with setOnItemClickListener,
 * which is where the shown rows must be refreshed.
 */
package indi.shengl.widget.Imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import indi.shengl.R;
import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.ArrayList;

/**
 * 选择已选择的图片，可删除
 */
public class PictureChooseAdapter extends RecyclerView.Adapter<PictureChooseAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Holds plain filesystem paths, not URIs. getItemCount and onBindViewHolder read this list
     * directly, so its size sets the row count.
     */
    private ArrayList<String> mItems = new ArrayList<>(); // 与adapter绑定的数据
    Context _mContext;

    public PictureChooseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this._mContext = context;
    }

  /**
   * Returns the live list, not a copy, so a caller that edits it changes what the adapter binds
   * next.
   */
  public ArrayList<String> getData(){
      return mItems;
  }

  /**
   * Keeps the caller's list itself and does not notify the RecyclerView, so a notify call must
   * follow before the rows change.
   */
  public void setData(ArrayList<String> data){
      this.mItems=data;
  }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_picture_choose, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The path is captured once per bind, and the close handler looks it up by value later, so
        // it finds the entry even after earlier rows were removed.
        final String path = mItems.get(position);
        //使用fresco加载图片
        BaseCommon.setLocalPic(holder.sdv_pic, "file://" + path);
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by path value, so the first equal entry goes even if duplicates exist;
                // the listener gets that entry's index now, not the one captured at bind time, and
                // the list is already shorter when it runs.
                int index = mItems.indexOf(path);
                mItems.remove(path);
                // No notify call happens here, so the shown rows stay as they were unless the
                // listener refreshes the adapter.
                if (null != mClickListener) {
                    // 点击事件
                    mClickListener.onItemClick(index,view);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private OnItemClickListener mClickListener;

    /**
     * Only one listener is kept, and a later call replaces it. Passing null leaves deletions
     * working but unreported.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout ll_item;
        SimpleDraweeView sdv_pic;
        ImageView iv_close;

        /**
         * Looks up the three child views once per inflated row so that binding does not search the
         * view tree again.
         */
        public MyViewHolder(final View itemView) {
            super(itemView);
            ll_item = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            sdv_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
            iv_close = (ImageView) itemView.findViewById(R.id.iv_close);
        }
    }
}

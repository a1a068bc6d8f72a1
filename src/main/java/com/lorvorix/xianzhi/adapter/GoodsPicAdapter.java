/*
 * Shows up to three goods pictures from one comma-separated URL string in an adapter view. The
 * constructor splits the string once. getView reuses the holder kept in convertView's tag and
 * loads each URL as a scaled-down copy. The holder sizes each image to about a third of the screen
 * width.
 */
package com.lorvorix.xianzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.util.Common;

/**
 * 商品图片列表适配器
 */
public class GoodsPicAdapter extends BaseAdapter {

    Context _mContext;

    String[] pics;

    private LayoutInflater mInflater;

    public GoodsPicAdapter(Context context, String pic) {
        _mContext = context;
        mInflater = LayoutInflater.from(context);
        // String.split drops trailing empty entries, so "a,b," yields two URLs; pic must be
        // non-null.
        this.pics = pic.split(",");
    }

    @Override
    public int getCount() {
        // Caps the count at three: five URLs show only the first three.
        return pics.length <= 3 ? pics.length : 3;
    }

    @Override
    public Object getItem(int position) {
        return pics[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A new view gets its holder; a convertView passed back in keeps it and gets this
            // position's image below.
            convertView = mInflater.inflate(R.layout.in_pic_view, null);
            convertView.setTag(new MyViewHolder(convertView));
        }
        MyViewHolder viewHolder = (MyViewHolder) convertView.getTag();

        //加载缩小后的图片
        Common.showPic(viewHolder.sdv_pic, pics[position] + "?x-oss-process=image/resize,p_20");
        return convertView;
    }

    /**
     * 缓存内部类
     */
    class MyViewHolder {
        SimpleDraweeView sdv_pic;

        public MyViewHolder(View itemView) {
            sdv_pic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
            ViewGroup.LayoutParams params = sdv_pic.getLayoutParams();
            // Height is a third of the screen width minus 20 px; a 1080 px wide screen gives 340.
            params.height = Common.getDisplayMetrics(_mContext).widthPixels / 3 - 20;
            sdv_pic.setLayoutParams(params);
        }
    }
}

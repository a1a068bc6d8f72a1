/*
 * Full-screen picture viewer. The static launcher puts a comma-separated address string and a
 * start index into the intent. onCreate splits and trims that string into listPic, then attaches
 * an inner PagerAdapter that builds one image view per entry. The "n/total" label is refreshed
 * through showIndicator, both from the page-change listener and once after the initial jump.
 * listPic is filled before the adapter is attached, so the page count is fixed for the activity's
 * life; an empty list closes the activity before any view is looked up.
 */
package com.lorvorix.xianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看大图：左右滑动切换，底部显示“第几张/共几张”，点一下图片关闭。
 */
public class ImagePagerActivity extends Activity {

    ViewPager viewPager;
    TextView tv_indicator;

    /**
     * Holds the trimmed, non-blank addresses in their original order; the adapter's page count and
     * the indicator's total both read from it.
     */
    List<String> listPic = new ArrayList<>();

    /**
     * @param pics     逗号分隔的图片地址，或单张图片（头像）的地址
     * @param position 先显示第几张（从0开始）
     */
    public static void startImagePagerActivity(Activity context, String pics, int position) {
        // The extra keys "pics" and "position" must match the keys onCreate reads back.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("pics", pics);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_pager);

        String pics = getIntent().getStringExtra("pics");
        if (pics != null) {
            // Blank pieces are skipped, so "a.jpg,,b.jpg," yields two pages, and a single address
            // with no comma becomes a one-page list.
            for (String pic : pics.split(",")) {
                if (pic.trim().length() > 0) {
                    listPic.add(pic.trim());
                }
            }
        }
        // 没有图片可看
        if (listPic.isEmpty()) {
            // finish() only schedules the close, so the return is what stops the rest of onCreate
            // from running with an empty pager.
            finish();
            return;
        }

        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The start index defaults to 0, and false skips the scroll animation so the chosen
        // picture appears directly.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        // Called explicitly because selecting the page that is already current, such as index 0,
        // fires no onPageSelected. Reading getCurrentItem shows the index the pager actually
        // settled on.
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Converts the zero-based page to one-based text: page 2 of 5 pictures shows "3/5".
        tv_indicator.setText((position + 1) + "/" + listPic.size());
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listPic.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view that fills the container, and tapping any picture closes
            // the whole viewer.
            SimpleDraweeView sdv_pic = new SimpleDraweeView(ImagePagerActivity.this);
            sdv_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Common.showPic(sdv_pic, listPic.get(position));
            sdv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(sdv_pic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return sdv_pic;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages the pager discards do not pile
            // up in the container.
            container.removeView((View) object);
        }
    }
}

/*
 * Launch screen that shows a four-page intro banner once per package version and otherwise goes
 * straight to MainActivity. Whether the intro has been seen is stored in the "userinfo"
 * SharedPreferences under the version string. The flag is cleared as soon as the intro is shown,
 * so the next launch skips it. The skip button and the enter button on the last page both open
 * MainActivity and finish this activity.
 */
package com.lorvorix.xianzhi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.util.SpocketHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Welcome extends AppCompatActivity {
    TextView bt_skip;
    SharedPreferences sp;
    List<Integer> pic = new ArrayList<>();
    ConvenientBanner convenientBanner;
    TextView btn_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Turns off the analytics library's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initData();
    }

    private void initData() {
        sp = Welcome.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Keyed by the package version, so each new version shows the intro once; a missing key
        // defaults to true.
        Boolean first = sp.getBoolean(SpocketHelper.getPackageVersion(this), true);
        if (first) {
            bt_skip = (TextView) findViewById(R.id.bt_skip);
            pic.add(R.mipmap.welcome_pages1);
            pic.add(R.mipmap.welcome_pages2);
            pic.add(R.mipmap.welcome_pages3);
            pic.add(R.mipmap.welcome_pages4);
            initView();
            initListener();
            // Marked as seen when the intro is displayed, not when the user finishes it, so
            // leaving partway through also skips it next time.
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(SpocketHelper.getPackageVersion(this), false);
            edit.commit();
        } else {
            Intent intent = new Intent(Welcome.this, MainActivity.class);
            startActivity(intent);
            // Finishing keeps Back from returning to this screen.
            finish();
        }
    }

    private void initListener() {
        bt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Welcome.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void initView() {
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        btn_enter = (TextView) findViewById(R.id.btn_enter);
        // Hidden at first; onPageSelected shows it only on the last page.
        btn_enter.setVisibility(View.GONE);
        convenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                return new ImageHolderView();
            }
        }, pic);
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four pages the last index is 3: page 3 shows the enter button and hides the
                // indicator and skip button, and every other page reverses this. Swiping back from
                // page 3 restores them.
                if (position == pic.size() - 1) {
                    btn_enter.setVisibility(View.VISIBLE);
                    if (convenientBanner != null)
                        convenientBanner.setPointViewVisible(false);
                    if (bt_skip != null)
                        bt_skip.setVisibility(View.GONE);
                } else {
                    btn_enter.setVisibility(View.GONE);
                    if (convenientBanner != null)
                        convenientBanner.setPointViewVisible(true);
                    if (bt_skip != null)
                        bt_skip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //指示器样式
        convenientBanner.setPageIndicator(new int[]{R.drawable.banner_solid_bg, R.drawable.banner_hollow_bg});
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        //设置是否循环
        convenientBanner.setCanLoop(false);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Welcome.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    //这是顺势就设置在此内部类中，也可以单独写

    class ImageHolderView implements Holder<Integer> {
        /**
         * The view for the page this holder renders; createView assigns it, and UpdateUI fills it.
         */
        private SimpleDraweeView simpleDraweeView;

        public ImageHolderView() {

        }

        @Override
        public View createView(Context context) {
            // Inflating against the content view with attachToRoot false gives the page suitable
            // layout params without adding it to that view.
            View view = LayoutInflater.from(Welcome.this).inflate(R.layout.in_banner, (ViewGroup) Welcome.this.findViewById(android.R.id.content), false);
            simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
            return view;
        }

        @Override
        public void UpdateUI(Context context, final int position, Integer data) {
            // Builds a res: URI whose path is the drawable's resource id, taken from pic at this
            // position, which is the form Fresco uses to load a local resource.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(pic.get(position)))
                    .build();
            simpleDraweeView.setImageURI(uri);

        }
    }


}

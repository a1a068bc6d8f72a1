/*
 * Shows a product's pictures in a ConvenientBanner from one comma-separated URL string. startShow
 * turns the string into one page item per URL and passes the list through initConvenientBanner to
 * exeInitAdvert, which builds the pages and makes the view visible.
 */
package com.lorvorix.xianzhi.userinfo;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.lorvorix.xianzhi.banner.GoodsImageHolderView;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsPicEvenBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片轮播
 */
public class GoodsPicManage {

    Activity _mActivity;
    HttpCycleContext cycleContext;

    public GoodsPicManage(Activity mActivity, HttpCycleContext cycleContext, ConvenientBanner convenientBanner) {
        _mActivity = mActivity;
        this.cycleContext = cycleContext;
        this.convenientBanner = convenientBanner;

    }

    ConvenientBanner convenientBanner;

    public void setConvenientBanner(ConvenientBanner convenientBanner) {
        this.convenientBanner = convenientBanner;
    }

    /**
     * Each item gets the whole string plus its own position. For example, "a.jpg,b.jpg,c.jpg"
     * gives three items with indices 0, 1 and 2. An empty string still splits into one element and
     * so gives one page, and split drops trailing empty pieces.
     */
    public void startShow(String picUrl) {
        List<GoodsPicEvenBus> picList = new ArrayList<>();
        String[] picArr = picUrl.split(",");
        for (int i = 0; i < picArr.length; i++) {
            picList.add(new GoodsPicEvenBus(picUrl, i));
        }
        initConvenientBanner(picList);
    }

    public void initConvenientBanner(List<GoodsPicEvenBus> picS) {
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        exeInitAdvert(picS);
        convenientBanner.setLayoutParams(layoutParams);
    }

    public void exeInitAdvert(List<GoodsPicEvenBus> picS) {
        convenientBanner.setPages(new CBViewHolderCreator<GoodsImageHolderView>() {
            @Override
            public GoodsImageHolderView createHolder() {
                return new GoodsImageHolderView(_mActivity);
            }
        }, picS);
        // With one page or none, looping is switched off, and unlike the home banner no
        // auto-turning is started.
        if (picS.size() <= 1) {
            convenientBanner.setCanLoop(false);
        }
        convenientBanner.setVisibility(View.VISIBLE);
    }
}

/*
 * Loads banner entries from a remote endpoint into a static list and shows them in a
 * ConvenientBanner sized to the screen width. A caller builds it with an activity, a request
 * lifecycle context and a banner view, then calls startShow with a type; only type 1 is handled.
 * startShow and the request callback both go through initConvenientBanner, which sizes the view
 * and passes the list to exeInitAdvert. The list is static, so a later instance reuses banners an
 * earlier one already loaded.
 */
package com.lorvorix.xianzhi.userinfo;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.banner.ImageHolderView;
import com.lorvorix.xianzhi.entity.BannersBean;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

import java.util.ArrayList;
import java.util.List;

public class AdvertManage {

    Activity _mActivity;
    HttpCycleContext cycleContext;
    /**
     * Banner type set by startShow and read by initConvenientBanner and the page holders, so
     * startShow has to run before either of them.
     */
    int mType = 0;

    public AdvertManage(Activity mActivity, HttpCycleContext cycleContext, ConvenientBanner convenientBanner) {
        _mActivity = mActivity;
        this.cycleContext = cycleContext;
        this.convenientBanner = convenientBanner;
    }

    // 首页顶端广播
    public static List<BannersBean> bannersBeanList1 = new ArrayList<>();

    ConvenientBanner convenientBanner;

    public void setConvenientBanner(ConvenientBanner convenientBanner) {
        this.convenientBanner = convenientBanner;
    }

    public void startShow(int mType) {
        this.mType = mType;
        switch (this.mType) {
            case 1:
                // The request is asynchronous, so the banner is laid out at once with whatever the
                // list holds, and the callback lays it out again once the entries arrive.
                if (BaseCommon.empty(bannersBeanList1)) {
                    getBannersData();
                    initConvenientBanner();
                } else {
                    initConvenientBanner();
                }
                break;
            default:
        }
    }

    /**
     * Signs the parameters and fetches the banner list. On a reply whose code is 200 it rebuilds
     * the shared list from the data array, with one BannersBean per element, and any other code
     * leaves the list unchanged.
     */
    private void getBannersData() {
        MyRequestParams params = new MyRequestParams(_mActivity, cycleContext);
        params.md5Sign();
        HttpRequest.get("https://api.market.example/banners", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")) {
                    // The list is cleared before parsing, so a reply with no data array leaves it
                    // empty instead of keeping the old entries.
                    bannersBeanList1.clear();
                    try {
                        List<BannersBean> listBanner = new ArrayList<>();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.size(); i++) {
                                final JSONObject jsonData = dataArray.getJSONObject(i);
                                final BannersBean bannersBean = new BannersBean();
                                bannersBean.setId(jsonData.getString("id"));
                                bannersBean.setTitle(jsonData.getString("title"));
                                bannersBean.setOp(jsonData.getString("op"));
                                bannersBean.setPicUrl(jsonData.getString("picUrl"));
                                bannersBean.setWebUrl(jsonData.getString("webUrl"));
                                // opDetail is itself a JSON string and only its id is kept. A
                                // parse failure is caught for each item, so that banner is still
                                // added without the id.
                                try {
                                    String opDetail = jsonData.getString("opDetail");
                                    if (!BaseCommon.empty(opDetail)) {
                                        bannersBean.setOpDetail(JSONObject.parseObject(opDetail).getString("id"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bannersBeanList1.add(bannersBean);
                            }
                        }
                        if (!BaseCommon.empty(listBanner)) {
                            bannersBeanList1.addAll(listBanner);
                        }
                        // Lays the banner out again now that the list holds the fetched entries.
                        initConvenientBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sizes the banner from the screen width and passes the list for the current type. For
     * example, a screen 1080 pixels wide gives a height of 1080 * 39 / 75 = 561 pixels by integer
     * division. For any type other than 1, the layout params are set back unchanged and no pages
     * are built.
     */
    public void initConvenientBanner() {
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        switch (mType) {
            case 1:// 首页顶端广播
                layoutParams.height = metric.widthPixels * 39 / 75;
                exeInitAdvert(bannersBeanList1);
                break;
            default:
        }
        convenientBanner.setLayoutParams(layoutParams);
    }

    public void exeInitAdvert(List<BannersBean> bannersBeanList) {
        convenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                // Each page holder is built with the activity and the current banner type.
                return new ImageHolderView(_mActivity, mType);
            }
        }, bannersBeanList)
                .setPageIndicator(new int[]{R.drawable.banner_solid_bg, R.drawable.banner_hollow_bg})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Auto-turning every 2000 ms starts only with at least two pages; a single page has looping
        // switched off.
        if (bannersBeanList.size() > 1) {
            convenientBanner.startTurning(2000L);
        } else {
            convenientBanner.setCanLoop(false);
        }
        convenientBanner.setVisibility(View.VISIBLE);
    }
}

/*
 * Static helpers for views and app state: loading images into Fresco views (as given, with a 20
 * percent resize query, or box-blurred), filling address, gender and relative-time views, reading
 * display metrics, asking ActivityManager about running services, foreground state and running
 * tasks, and coloring a leading #...# tag in a title. The methods share no state beyond three
 * duration constants that getTime uses for its month and year buckets, so each call stands on its
 * own.
 */
package com.lorvorix.xianzhi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvorix.xianzhi.R;

import indi.shengl.util.BaseCommon;

import java.util.List;

public class Common {

    /**
     * Thirty days in milliseconds; getTime treats every month as exactly this length.
     */
    static long monthTime = Long.parseLong("2592000000");

    static long dayTime = 86400000;

    /**
     * 360 days in milliseconds (twelve 30-day months), so the year bucket lines up with monthTime
     * rather than with calendar years.
     */
    static long yearTime = Long.parseLong("31104000000");

    /**
     * 显示大图
     *
     * @param simpleDraweeView
     * @param url
     */
    public static void showPic(SimpleDraweeView simpleDraweeView, String url) {

        // URLs that BaseCommon.empty rejects are skipped, leaving the view's current image in
        // place.
        if (!BaseCommon.empty(url)) {
            simpleDraweeView.setImageURI(url);
        }
    }

    /**
     * 显示小图
     *
     * @param simpleDraweeView
     * @param url
     */
    public static void showLittlePic(SimpleDraweeView simpleDraweeView, String url) {

        if (!BaseCommon.empty(url)) {
            // Appends an image-service query asking for a copy resized to 20 percent of the
            // original, for thumbnails.
            simpleDraweeView.setImageURI(url + "?x-oss-process=image/resize,p_20");
        }
    }

    /**
     * 显示高斯模糊背景
     *
     * @param draweeView
     * @param url
     * @param iterations
     * @param blurRadius
     */
    public static void showUrlBlur(SimpleDraweeView draweeView, String url, int iterations, int blurRadius) {
        // Any failure while building the request or controller, such as a malformed URI, is only
        // printed, and the view keeps its current image.
        try {
            Uri uri = Uri.parse(url);

            ImageRequest request =
                    ImageRequestBuilder.newBuilderWithSource(uri)
                            .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                            .build();
            // Passing the old controller lets Fresco reuse it instead of allocating a new one on
            // every call.
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(draweeView.getController())
                            .setImageRequest(request)
                            .build();
            draweeView.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The context must actually be an Activity, since any other Context fails the cast with a
     * ClassCastException; the metrics come from that activity window's default display.
     */
    public static DisplayMetrics getDisplayMetrics(Context activity) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * 地址展现
     */
    public static void addressShow(TextView addressView, String province, String city, String county) {

        // When province and city are the same name the city is left out: province "A", city "A",
        // county "B" shows "A | B". Province must not be null.
        if (province.equals(city)) {
            addressView.setText(province + " | " + county);
        } else {
            addressView.setText(province + " | " + city + " | " + county);
        }
    }

    /**
     * 性别展现
     */
    public static void showGender(ImageView iv_gender, String gender) {

        // "0" picks the girl icon; any other value, including null, picks the boy icon.
        if ("0".equals(gender)) {
            iv_gender.setImageResource(R.mipmap.goodsinfo_girl2x);
        } else {
            iv_gender.setImageResource(R.mipmap.goodsinfo_boy2x);
        }
    }

    /**
     * 时间格式展现
     */
    public static void showTimeView(TextView timeView, int time) {
        timeView.setText("" + getTime(time));
    }

    /**
     * 时间格式展现
     */
    public static String getTime(int mTime) {
        String interval = null;
        // mTime is in seconds; multiplying by a long literal makes the product a long, so it
        // cannot overflow int.
        long mTimeMillis = mTime * 1000l;
        // Negative when mTime lies in the future; such values pass the first test and show as 刚刚.
        long time = System.currentTimeMillis() - mTimeMillis;

        if ((time / 1000) < 60) {
            interval = "刚刚";
        } else if (((time / (1000 * 60)) < 60) && ((time / (1000 * 60)) > 0)) {
            // Below one hour the remainder by an hour is the whole difference, so m is simply the
            // elapsed minutes: 150000 ms gives 2.
            int m = (int) ((time % (60 * 60 * 1000)) / (60 * 1000));
            interval = m + "分钟前";
        } else if (((time / (1000 * 60 * 60)) < 24) && ((time / (1000 * 60 * 60)) >= 0)) {
            int h = (int) (time / (60 * 60 * 1000));
            interval = h + "小时前";
        } else if (((time / (1000 * 60 * 60)) >= 24) && ((time / (1000 * 60 * 60 * 24)) < 30)) {
            int day = (int) (time / (24 * 60 * 60 * 1000));
            interval = day + "天前";
        } else if (((time / dayTime) >= 30) && ((time / monthTime) < 12)) {
            int month = (int) (time / monthTime);
            interval = Math.abs(month) + "月前";
        } else if (((time / monthTime) >= 12) && ((time / yearTime) >= 0)) {
            int year = (int) (time / yearTime);
            interval = Math.abs(year) + "年前";
        }
        return interval;
    }

    /**
     * 判断服务是不是正在运行
     *
     * @param mContext
     * @param className
     * @return
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names for at most 30 running services reported by ActivityManager; an
        // empty list or no match returns false.
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    /**
     * 判断程序是否在后台
     *
     * @param context
     * @return
     */
    public static boolean isBackground(Context context) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Finds this app's own process by package name, and any importance other than
        // IMPORTANCE_FOREGROUND counts as background. If no process matches, result stays false
        // and the app is treated as foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
        /*BACKGROUND=400 EMPTY=500 FOREGROUND=100
        GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200*/
                Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    result = true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    result = false;
                }
                break;
            }
        }
        return result;
    }

    public static boolean isExsitMianActivity(Activity activity, Class cls) {
        boolean flag = false;
        Intent intent = new Intent(activity, cls);
        // resolveActivity returns null when no activity matches cls, and then the task list is
        // never examined.
        ComponentName cmpName = intent.resolveActivity(activity.getPackageManager());
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //获取最近运行的至多10个任务
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // Only the base activity at the root of each task is compared, so an activity
                // started above another root is not detected.
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 设置文本颜色
     * @return
     */
    public static SpannableString getTitle(String title, Activity _mActivity) {
        SpannableString spanString = null;
        // Only titles that start with # and contain a second # are colored; every other title
        // returns null, which callers must handle.
        if (title.length() > 2 && "#".equals(title.substring(0, 1))) {
            String title2 = title.substring(1, title.length());
            if (title2.indexOf("#") > -1) {
                spanString = new SpannableString(title);
                ForegroundColorSpan span = new ForegroundColorSpan(_mActivity.getResources().getColor(R.color.t02));
                // Index i in title2 is index i+1 in title and the end is exclusive, hence +2 to
                // take in the closing #: "#abc#rest" gives index 3 and end 5, coloring "#abc#".
                spanString.setSpan(span, 0, title2.indexOf("#") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanString;
    }
}

/*
 * Holds share content and sends it to QQ or Qzone through the Tencent SDK. The constructor stores
 * the SDK instance in the static mTencent, so each new QQShare replaces it for every holder.
 * ShareData must be called first, or empty strings are sent. Both share methods build a Bundle and
 * post the SDK call to the SDK's main-thread handler, passing result listeners taken from static
 * fields of MainActivity.
 */
package com.lorvorix.xianzhi.share;

import android.app.Activity;
import android.os.Bundle;

import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QQShare {
	public static Tencent mTencent;
	
	// 开放平台的标题，描述，目标URL，图标URL
	String shareTitle = "",shareSummary = "",shareTargetUrl = "",shareImageUrl = "";
	String AppID = "YOUR_QQ_APP_ID";
	Activity context;
	UserManage userManage;
	
	public QQShare(Activity context) {
		mTencent = Tencent.createInstance(AppID, context);
		this.context = context;
		userManage = UserManage.getUserManage(context);
	}
	
	public void ShareData(String title,String summary,String targetUrl,String imageUrl)
	{
		shareTitle = title;
		shareSummary = summary;
		shareTargetUrl = targetUrl;
		shareImageUrl = imageUrl;
	}
	
	public void shareToQQ()
	{
		final Bundle params = new Bundle();
		// req_type is put twice with the same value; the second put just overwrites it.
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);//必填
		params.putString("summary",  shareSummary);//选填
		params.putString("targetUrl", shareTargetUrl);//必填
		params.putString("imageUrl", shareImageUrl);
		params.putInt("req_type", 1);
		params.putInt("cflag",0);
		
		// Posted to the main handler so the SDK call runs on the UI thread whichever thread calls
		// shareToQQ.
		ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
            	mTencent.shareToQQ(context, params, MainActivity.qqShareListener);
            }
        });
	}
	
	public void shareToQQzone()
	{
		final Bundle params = new Bundle();
		// 图文分享
		int shareType = 1;
	    params.putInt("req_type",shareType);
	    params.putString("title", shareTitle);//必填
	    params.putString("summary", shareSummary);//选填
	    // shareType is fixed at 1, so targetUrl is always included.
	    if (shareType != 6) {
	        params.putString("targetUrl", shareTargetUrl);//必填,注意这个地方是点击之后跳转到的。ps:非分享图
	    }
	    // Qzone takes a list of image URLs; this sends a single-entry list.
	    ArrayList<String> imageUrls = new ArrayList<String>();
	    imageUrls.add(shareImageUrl);//这个是分享的图
	    params.putStringArrayList("imageUrl", imageUrls);
    	
		ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
            	mTencent.shareToQzone(context, params,  MainActivity.qZoneShareListener);
            }
        });
	}

}

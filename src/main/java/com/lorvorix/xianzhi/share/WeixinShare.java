/*
 * Wraps the WeChat OpenSDK to share a link to a chat or the timeline and to request login
 * authorization. The constructor creates the IWXAPI and registers the app id, which must happen
 * before sendReq. ShareData stores the title, summary and URL used by chatShare; the image URL it
 * stores is not used, since the thumbnail is always the app launcher icon.
 */
package com.lorvorix.xianzhi.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import indi.shengl.util.BaseCommon;

public class WeixinShare {
	public static final String state = "WeiXinGetToken";
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID"; 
	public static final String AppSecret = "YOUR_WEIXIN_APP_SECRET";
	
	// 开放平台的标题，描述，目标URL，图标URL
	String shareTitle = "",shareSummary = "",shareTargetUrl = "",shareImageUrl = "";
	int id,flag;
	Activity context;
	IWXAPI api;
	UserManage userManage;

	public WeixinShare(Activity context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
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
	
	//share 0:好友 1:朋友圈
	public void chatShare(int share)
	{
		// Any value other than 0 selects the timeline.
		flag = share;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareTargetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareSummary;
		// The thumbnail is the launcher icon encoded by BaseCommon.bmpToByteArray, not the stored
		// image URL.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		msg.thumbData = BaseCommon.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string labels the request so its response can be matched to it.
		req.transaction = "share";
		req.message = msg;
		req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	
	public void WeiXinLogin()
	{
		SendAuth.Req req = new SendAuth.Req();
		req.transaction = "login";
		// Asks for an authorization code with the snsapi_userinfo scope; the result comes back
		// asynchronously, not from sendReq.
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
	}
}

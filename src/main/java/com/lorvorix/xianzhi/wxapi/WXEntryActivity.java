/*
 * Receives WeChat SDK traffic. On creation it builds the API and routes the launch intent to
 * itself, and when launched with extra from=1 it sends a login auth request. Responses come back
 * through onResp, which posts an EventBus event for a successful login or share and then closes
 * the activity.
 */
package com.lorvorix.xianzhi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvorix.xianzhi.update_view.eventbus.UploadingShareEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.WeiXinLoginEvenBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	int from  = 1;//1登录
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiXin();
		// The initial 1 is overwritten here; with no extra, from becomes 0 and no request is sent.
		from = getIntent().getIntExtra("from", 0);
		switch (from) {
			case 1:
				WeiXinLogin();
				break;
		}
	}
	/**
	 * 初始化微信接口
	 */
	public void weiXin() {
		//微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false);
		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		api.registerApp("YOUR_WEIXIN_APP_ID");

	}
	/**
	 * 微信登录
	 */
	public void WeiXinLogin() {
		// send oauth request
		SendAuth.Req req = new SendAuth.Req();
		req.transaction = "login";
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, and handleIntent passes the new intent to onReq or
		// onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				break;
		}
	}
	@Override
	public void onResp(BaseResp resp) {

		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Only ERR_OK responses post events, and a "login" transaction carries the auth
				// code in its event.
				if (resp.transaction.equals("login")) {
					SendAuth.Resp myResp = (SendAuth.Resp) resp;
					EventBus.getDefault().post(new WeiXinLoginEvenBus(myResp.code));
				}
				if (resp.transaction.equals("share")) {
					EventBus.getDefault().post(new UploadingShareEvenBus());
				}
				break;
			default:
				break;
		}
		// Runs for every response, success or not, so the activity closes after each one.
		finish();
	}
}

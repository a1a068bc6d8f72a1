/*
 * Shows four share buttons, two for WeChat and two for QQ, and hands the stored title, summary,
 * target URL and image URL to a share helper when one is tapped. The two WeChat buttons share one
 * WeixinShare and the two QQ buttons share one QQShare, each built on first tap from the current
 * fields. Every tap also writes a platform code to the static UserManage.platform, then notifies
 * the optional CallBack.
 */
package com.lorvorix.xianzhi.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.share.QQShare;
import com.lorvorix.xianzhi.share.WeixinShare;
import com.lorvorix.xianzhi.userinfo.UserManage;

/**
 * Row of four share targets; ShareData must run before the first tap, because the share helpers
 * copy the fields only when created (ShareData drops helpers made for earlier data).
 */
public class ShareView extends RelativeLayout {
    /**
     * Null until the first tap on a matching button, and reset to null by ShareData.
     */
    QQShare qqShare;
    WeixinShare weixinShare;
   ImageView iv_wechat;
   ImageView iv_wechat_moment;
   ImageView iv_qq;
   ImageView iv_qq_zone;
    /**
     * Empty defaults that hold if a button is tapped before ShareData; ShareData replaces all
     * four.
     */
    String shareTitle="";
    String shareSummary="";
    String shareTargetUrl="";
    String shareImageUrl="";
    Activity mActivity;
    View  myView;
    CallBack callBack;

    public ShareView(Context context) {
        super(context, null);
        initView(context,null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context,attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context mContext,AttributeSet attrs) {
        myView=this;
        LayoutInflater.from(mContext).inflate(R.layout.in_share, this);
        iv_wechat=(ImageView) findViewById(R.id.iv_wechat);
        iv_wechat_moment=(ImageView) findViewById(R.id.iv_wechat_moment);
        iv_qq=(ImageView) findViewById(R.id.iv_qq);
        iv_qq_zone=(ImageView) findViewById(R.id.iv_qq_zone) ;
        initListener();

    }

    /**
     * The title gets a fixed prefix, so "Lamp" becomes that prefix followed by "Lamp". The
     * shareSummary argument is not used; a fixed summary text always takes its place.
     */
    public void ShareData(Activity mActivity,String shareTitle,String shareSummary,String shareTargetUrl,String shareImageUrl){
        this.mActivity=mActivity;
        this.shareTitle="闲之免费好货："+shareTitle;
        this.shareSummary="闲之，闲置分享中的战斗机，超多精美好物免费拿";
        this.shareTargetUrl=shareTargetUrl;
        this.shareImageUrl=shareImageUrl;
        weixinShare=null;
        qqShare=null;
    }

    private void initListener() {
        iv_wechat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lazily created and reused until the next ShareData call, which drops it so the
                // next tap makes one with the new title, summary and URLs.
                if(weixinShare==null){
                    weixinShare=new WeixinShare(mActivity);
                    weixinShare.ShareData(shareTitle,shareSummary,shareTargetUrl,shareImageUrl);
                }
                // UserManage.platform is static and shared across the app. WeChat buttons store
                // "1" and QQ buttons "2", each overwriting whatever the last tap wrote.
                UserManage.platform  = "1";
                // The moment button calls the same method with 1 instead of 0; both buttons reuse
                // the one helper.
                weixinShare.chatShare(0);
                // Runs right after the share call returns and carries no share result.
                if (callBack!=null){
                    callBack.callBack();
                }
            }
        });


        iv_wechat_moment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same lazy creation as the first WeChat button, so whichever WeChat button is
                // tapped first builds the helper the other one then reuses.
                if(weixinShare==null){
                    weixinShare=new WeixinShare(mActivity);
                    weixinShare.ShareData(shareTitle,shareSummary,shareTargetUrl,shareImageUrl);
                }
                weixinShare.chatShare(1);
                UserManage.platform= "1";
                if (callBack!=null){
                    callBack.callBack();
                }

            }
        });

        iv_qq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The QQ and QQ zone buttons share one QQShare in the same way, differing only in
                // which share method they call.
                if(qqShare==null){
                    qqShare=new QQShare(mActivity);
                    qqShare.ShareData(shareTitle,shareSummary,shareTargetUrl,shareImageUrl);
                }
                qqShare.shareToQQ();
                UserManage.platform  = "2";
                if (callBack!=null){
                    callBack.callBack();
                }


            }
        });

        iv_qq_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(qqShare==null){
                    qqShare=new QQShare(mActivity);
                    qqShare.ShareData(shareTitle,shareSummary,shareTargetUrl,shareImageUrl);
                }
                qqShare.shareToQQzone();
                UserManage.platform  = "2";
                if (callBack!=null){
                    callBack.callBack();
                }

            }
        });

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack{
        void callBack();
    }
}

/*
 * Inflates a comment-input panel and posts its text as a comment on one goods item. The host calls
 * setParams and setCycleContext first, and optionally setCommentBack and setV_comment_bg. A tap on
 * the send view then runs postData, which checks the trimmed text, builds signed form data and
 * posts it. On a response whose code is 200, the reply target is cleared and the callback fires.
 */
package com.lorvorix.xianzhi.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;

public class CommentView extends RelativeLayout {
    /**
     * Kept for inflation, for tips, for the request params and for the Activity cast in postData.
     */
    private Context mContext;
    /**
     * Points at this view, so inner click listeners can hide the whole panel.
     */
    View myView;
    TextView v_comment_bg;
    EditText et_comment_content;
    TextView tv_send;
    HttpCycleContext cycleContext;
    CommentBack commentBack;
    /**
     * goodsId goes into the request path. replyUserId and parentId are sent only when non-empty,
     * as checked in postData.
     */
    String goodsId="";
    String replyUserId="";
    String parentId="";

    public CommentView(Context context) {
        super(context, null);
        mContext = context;
        initView(null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        initView(attrs);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        myView=this;
        // Inflates the dialog layout as children of this view, so the findViewById calls below
        // search it; they must come after this line.
        LayoutInflater.from(mContext).inflate(R.layout.dialog_comment, this);
        et_comment_content=(EditText) findViewById(R.id.et_comment_content);
        tv_send=(TextView) findViewById(R.id.tv_send);
        initListener();

    }

    /**
     * The background view comes from the host, not from the inflated layout. Tapping it hides the
     * whole panel through myView and leaves the typed text in place.
     */
    public void setV_comment_bg(TextView v_comment_bg) {
        this.v_comment_bg = v_comment_bg;
        v_comment_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myView.setVisibility(GONE);
            }
        });
    }

    public EditText getEt_comment_content() {
        return et_comment_content;
    }

    /**
     * postData reads whichever EditText is stored here at tap time, so replacing it changes what
     * is sent.
     */
    public void setEt_comment_content(EditText et_comment_content) {
        this.et_comment_content = et_comment_content;
    }

    public CommentBack getCommentBack() {
        return commentBack;
    }

    public void setCommentBack(CommentBack commentBack) {
        this.commentBack = commentBack;
    }

    public void setCycleContext(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    public interface CommentBack{
         void commentBack(String content);
    }

    /**
     * These values last until the next call, except replyUserId, which a successful post resets to
     * empty.
     */
    public void setParams(String goodsId,String replyUserId,String parentId){
        this.goodsId=goodsId;
        this.replyUserId=replyUserId;
        this.parentId=parentId;
    }

    private void initListener() {
        tv_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postData();

            }


        });

    }

    /**
     * Public, so a host can send without the button. The text is trimmed first: for example "  hi
     * " is sent as "hi", a string of only spaces gets the empty-input tip, and 201 characters
     * after trimming get the length tip while 200 pass.
     */
    public void postData(){
        String content=et_comment_content.getText().toString().trim();
        if (BaseCommon.empty(content)){
            BaseCommon.tip(mContext,"请输入评论内容");
        }else if (content.length()>200){
            BaseCommon.tip(mContext,"评论内容不能超过200字");
        }else{
            MyRequestParams params = new MyRequestParams(mContext,cycleContext);
            if (!BaseCommon.empty(replyUserId)){
                params.addFormDataPart("replyUserId", replyUserId);
            }
            if (!BaseCommon.empty(parentId)){
                params.addFormDataPart("parentId", parentId);
            }
            params.addFormDataPart("content", content);
            params.md5Sign();
            // The view's context must be an Activity, because it is cast here for the callback.
            HttpRequest.post("https://api.goodsapp.example/goods/"+goodsId+"/comment", params, new MyJsonHttpRequestCallback((Activity) mContext){
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // Only a code of 200 counts as success. The listener then receives an empty
                    // string, not the sent text, and the input field is not cleared here.
                    if (200==jsonObject.getInteger("code")) {
                        replyUserId="";
                        if (commentBack!=null){
                            commentBack.commentBack("");
                        }
                    }
                }
            });
        }
    }
}

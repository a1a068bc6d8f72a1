/*
 * Shows one goods comment as a header with its replies below, and lets the user reply or delete
 * their own replies. The arguments carry the comment bean and the goods owner's id, and onCreate
 * pops the fragment when no comment arrives. onActivityCreated builds the adapter once, with a
 * click handler that picks the reply target and a long-click handler that offers deletion. It
 * fills the header every time. Sending posts a child comment and reloads page 1, and a successful
 * delete also reloads. replyUserId, listData and deletePosition are fields shared between these
 * handlers.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.GoodsCommentDetailsAdapter;
import com.lorvorix.xianzhi.dialog.DeleteCommDialog;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsBean;
import com.lorvorix.xianzhi.network.bean.ApiGoodsCommentsRepliesBean;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.List;

/**
 *
 * 环比支持下拉返回的Fragment
 */
public class GoodsCommentDetailsBackFragment extends BaseBackFragment {
    XRecyclerView xrv_data;
    GoodsCommentDetailsAdapter goodsAdapter;

    int page = 1;
    ApiGoodsCommentsBean data;
    String goodsUserId="";

    SimpleDraweeView sdv_user_pic;
    TextView tv_name;
    TextView tv_time_tip;
    TextView tv_content;

    EditText et_comment_content;
    TextView tv_send;

    /**
     * The String id is stored with putSerializable. onCreate reads it back with getString, which
     * works because the stored object is a String.
     */
    public static GoodsCommentDetailsBackFragment newInstance(ApiGoodsCommentsBean data,String id) {

        Bundle args = new Bundle();
        args.putSerializable("data",data);
        args.putSerializable("id",id);
        GoodsCommentDetailsBackFragment fragment = new GoodsCommentDetailsBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(null!=bundle){
            data = (ApiGoodsCommentsBean)bundle.getSerializable("data");
            goodsUserId = bundle.getString("id");
        }
        if(null==data){
            pop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_goods_comment, container, false);
        initToolbarNav(view);
        setTitle("留言详情");
        initView(view,inflater,container);
        initNoData(view,R.string.no_goods_tip);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(null==goodsAdapter){
            goodsAdapter = new GoodsCommentDetailsAdapter(_mActivity);
            goodsAdapter.goodsUserId = goodsUserId;
            goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // Picks the tapped reply's author as the reply target. The hint shows that
                    // name, and tv_send then sends replyUserId with the post.
                    replyUserId = goodsAdapter.getData().get(position).getUserId();
                    et_comment_content.setHint("回复 "+goodsAdapter.getData().get(position).getUser().getName());
                    showSoftInput(et_comment_content);
                }
            });
            goodsAdapter.setOnLongClickListener(new GoodsCommentDetailsAdapter.onItemLongClickListener() {
                @Override
                public void onItemLongClick(int postion, View view) {
                    // Deletion is offered only for a reply whose author is the logged-in user.
                    // listData holds the last fetched page, and because page stays at 1 it matches
                    // the adapter's rows.
                    if(null!=listData
                            &&listData.get(postion).getUserId().equals(userManage.userInfo.getUid())){
                        // Kept in a field because the dialog and its callback are built once; the
                        // callback reads this field when it fires, not the position from the first
                        // long-click.
                        deletePosition = postion;
                        if(null == deleteCommDialog){
                            deleteCommDialog = new DeleteCommDialog(_mActivity,"","确定删除该评论？");
                            deleteCommDialog.setClickCallback(new DeleteCommDialog.IClickCallback() {
                                @Override
                                public void onCancel() {
                                    deleteCommDialog.dismiss();
                                    deleteComment(listData.get(deletePosition).getId());
                                }

                                @Override
                                public void onConfirm() {
                                    deleteCommDialog.dismiss();
                                }

                                @Override
                                public void onNeglect() {
                                    deleteCommDialog.dismiss();
                                }
                            });
                        }
                        // Checking isShowing stops a second long-click from showing the dialog
                        // again while it is open.
                        if( null != deleteCommDialog && !deleteCommDialog.isShowing()){
                            deleteCommDialog.show();
                        }
                    }
                }
            });
            postData(true);
        }
        initData();
        xrv_data.setAdapter(goodsAdapter);
    }

    /**
     * On code 200, shows the server's msg and refetches the replies with the loading tip, keeping
     * the current page value.
     */
    private void deleteComment(String id) {
        MyRequestParams params = new MyRequestParams(_mActivity,this);

        HttpRequest.delete("https://api.goodsapp.example/goods/comments/"+id, params, new MyJsonHttpRequestCallback(_mActivity,false) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                Integer codeInt = jsonObject.getInteger("code");
                if (200 == codeInt) {
                    BaseCommon.tip(_mActivity, jsonObject.getString("msg"));
                    postData(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }


    /**
     * Empty means the reply goes to the comment itself. An item click sets it, and a successful
     * send clears it.
     */
    String replyUserId = "";
    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        xrv_data = view.findViewById(R.id.xrv_data);
        et_comment_content = view.findViewById(R.id.et_comment_content);
        tv_send = view.findViewById(R.id.tv_send);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        // Inflated with the container only for layout params. It is added as a header so the
        // comment scrolls together with its replies.
        View headView = inflater.inflate(R.layout.in_goods_comment, container, false);
        initHeadView(headView);
        xrv_data.addHeaderView(headView);

        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                postData(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more only stops its spinner. Page never goes past 1, so every fetch asks
                // for page 1 and onFinish always calls refreshComplete.
                xrv_data.loadMoreComplete();
            }
        });

    }

    private void initHeadView(View headView) {
        sdv_user_pic=headView.findViewById(R.id.sdv_user_pic);
        tv_name=headView.findViewById(R.id.tv_name);
        tv_time_tip=headView.findViewById(R.id.tv_time_tip);
        tv_content=headView.findViewById(R.id.tv_content);
    }

    private void initListener() {
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                // Calls the no-argument overload, which sends the typed reply rather than fetching
                // the list.
                postData();
            }
        });
    }

    private void initData() {
        // Prefixes the name with "(物主)" when the comment's author is the goods owner passed in the
        // arguments.
        if(goodsUserId.equals(data.getUser().getUserId())){
            tv_name.setText("(物主)"+data.getUser().getName());
        }else{
            tv_name.setText(data.getUser().getName());
        }
        Common.showPic(sdv_user_pic,data.getUser().getFaceUrl());
        tv_content.setText(data.getContent());
        Common.showTimeView(tv_time_tip,data.getCreatedAt());

        // By default the hint targets the comment's author. An item click overrides it, and a
        // successful send restores it.
        et_comment_content.setHint("回复 "+data.getUser().getName());
    }

    /**
     * Holds the last parsed page of replies, and the long-click handler checks authorship against
     * it.
     */
    List<ApiGoodsCommentsRepliesBean> listData = null;
    private void postData(Boolean isShowTip) {
        MyRequestParams params = new MyRequestParams(_mActivity,this);

        params.addFormDataPart("page",page);
        params.md5Sign();
        HttpRequest.get("https://api.goodsapp.example/goods/comments/"+data.getId()+"/replies", params, new MyJsonHttpRequestCallback(_mActivity,isShowTip) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                Integer codeInt = jsonObject.getInteger("code");
                if(200==codeInt){
                    // Replies come as a top-level data array, not nested inside a data object.
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if(null!=dataArray){
                        listData= JSONArray.parseArray(dataArray.toJSONString(),ApiGoodsCommentsRepliesBean.class);
                    }
                    // Page 1 replaces the rows shown before; a later page would be appended.
                    if(page ==1){
                        goodsAdapter.getData().clear();
                    }
                    if(!BaseCommon.empty(listData)){
                        goodsAdapter.getData().addAll(listData);
                    }
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if(page ==1){
                    xrv_data.refreshComplete();
                }else{
                    xrv_data.loadMoreComplete();
                }
            }
        });
    }
    /**
     * Checks the input before posting. Content is trimmed first, so "   " counts as empty, and 201
     * characters are rejected while 200 are allowed.
     */
    public void postData() {
        String content = et_comment_content.getText().toString().trim();

        if(BaseCommon.empty(content)){
            BaseCommon.tip(_mActivity,"请输入评论内容");
            return;
        }
        if(content.length()>200){
            BaseCommon.tip(_mActivity,"评论内容不能超过200字");
            return;
        }
        MyRequestParams params = new MyRequestParams(_mActivity,this);
        // Sent only when a specific reply was tapped, so a plain reply carries no replyUserId
        // field.
        if(!BaseCommon.empty(replyUserId)){
            params.addFormDataPart("replyUserId",replyUserId);
        }
        // The comment's author is notified, and parentId attaches the new entry under this
        // comment, posted against its goods id.
        params.addFormDataPart("notifyUserId",data.getUserId());
        params.addFormDataPart("parentId",data.getId());
        params.addFormDataPart("content",content);

        params.md5Sign();
        HttpRequest.post("https://api.goodsapp.example/goods/"+data.getGoodsId()+"/comment", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                Integer codeInt = jsonObject.getInteger("code");
                if (200 == codeInt) {
                    // After a successful send, clears the input, the hint and the reply target,
                    // then reloads page 1 without the loading tip so the new reply shows.
                    et_comment_content.setText("");
                    et_comment_content.setHint("回复 "+data.getUser().getName());
                    replyUserId = "";
                    page = 1;
                    postData(false);
                }
            }
        });
    }
    /**
     * Created on the first long-click of one's own reply and reused for every later one.
     */
    DeleteCommDialog deleteCommDialog = null;
    // Position of the comment the delete dialog currently refers to
    int deletePosition = 0;
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}

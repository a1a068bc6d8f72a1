/*
 * Lets the user report a goods item, a user or a deal, giving a reason, a description of up to
 * 1000 characters and optional pictures. newInstance stores the type and target id in the
 * arguments. The type then picks the title, the form field that carries the id, and the endpoint.
 * Picked image paths arrive as ReportEvenBus events; they are appended to the grid adapter and
 * uploaded through PublishGoodsUploadPic, whose callbacks only redraw the grid. On confirm,
 * uploading validates the input, collects finished picture paths through picUploading and posts
 * the signed form; a 200 code pops the fragment.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.adapter.PublishGoodsPicAdapter;
import com.lorvorix.xianzhi.alibabaOSS.PublishGoodsUploadPic;
import com.lorvorix.xianzhi.alibabaOSS.UpLoadCallback;
import com.lorvorix.xianzhi.dialog.ComplainDialog;
import com.lorvorix.xianzhi.entity.ComplainBean;
import com.lorvorix.xianzhi.entity.PublishGoodsPicBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.ReportEvenBus;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;
import indi.shengl.widget.GridInsetDecoration;
import indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComplainBackFragment extends BaseBackFragment {

    TextView tv_complaint_type;
    EditText editText;
    Button btn_confirm;
    RecyclerView rv_pic;

    /**
     * Static, so one flag is shared by every instance; onCreateView sets it to true each time a
     * view is built.
     */
    public static boolean isShow = false;

    /**
     * Builds a fragment with fromActivity 0, so onCreateView wraps the view for swipe-back instead
     * of wiring the back icon to finish the activity.
     */
    public static ComplainBackFragment newInstance(int type, String fromId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("fromId", fromId);
        bundle.putInt("fromActivity", 0);
        ComplainBackFragment fragment = new ComplainBackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With fromActivity 1 the toolbar back icon finishes the host activity and the view gets no
     * swipe-back; any other value takes the swipe-back path.
     */
    public static ComplainBackFragment newInstance(int type, String fromId, int fromActivity) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("fromId", fromId);
        bundle.putInt("fromActivity", fromActivity);
        ComplainBackFragment fragment = new ComplainBackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These defaults hold only when there is no arguments bundle. With a bundle that lacks a key,
     * onCreate sets type and fromActivity to 0 and fromId to null.
     */
    int type = 1;
    String fromId = "";
    int fromActivity = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getInt("type", 0);
            fromId = bundle.getString("fromId");
            fromActivity = bundle.getInt("fromActivity", 0);
        }
        // Registered here and unregistered in onDestroy, so onPhotoPickerEvent can receive events
        // for as long as the fragment exists.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_back_complain, container, false);
        // The toolbar is set up first because the fromActivity branch below uses iv_back. initView
        // must run before initListener and initTitle, which use the views it looks up.
        initToolbarNav(v);
        isShow = true;
        initView(v);
        initListener();
        initTitle();
        if (fromActivity == 1) {
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _mActivity.finish();
                }
            });
        } else {
            v = attachToSwipeBack(v);
        }
        return v;
    }

    /**
     * 图片编辑列表
     */
    PublishGoodsPicAdapter publishGoodsPicAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created once per fragment, so a recreated view reattaches the same
        // picture list, including images already picked or still uploading.
        if (publishGoodsPicAdapter == null) {
            publishGoodsPicAdapter = new PublishGoodsPicAdapter(_mActivity);
            publishGoodsPicAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    PublishGoodsPicBean publishGoodsPicBean = publishGoodsPicAdapter.getData().get(position);
                    // Only an item whose getAdd() is false opens the picker, and initPic marks
                    // every picked image with setAdd(true). maxCount is 9 minus the list size,
                    // placeholder included: three images plus the placeholder give size 4, so up
                    // to 5 more can be picked.
                    if (!publishGoodsPicBean.getAdd()) {
                        Intent i = new Intent(_mActivity, PhotoPickerActivity.class);
                        i.putExtra("type", 1);
                        i.putExtra("purpose", 1);
                        i.putExtra("maxCount", 9 - publishGoodsPicAdapter.getData().size());
                        // The picked paths are handled in onPhotoPickerEvent when a ReportEvenBus
                        // event is posted, not in an activity-result callback here.
                        _mActivity.startActivityForResult(i, MainActivity.RESULT_Report);
                    }

                }
            });
            // The add cell is appended once, with the new adapter; a recreated view keeps the list.
            PublishGoodsPicBean add = new PublishGoodsPicBean();
            publishGoodsPicAdapter.getData().add(add);
        }
        publishGoodsPicAdapter.notifyDataSetChanged();
        rv_pic.setVisibility(View.VISIBLE);
        rv_pic.setAdapter(publishGoodsPicAdapter);
    }

    private void initView(View v) {
        tv_complaint_type = v.findViewById(R.id.tv_complaint_type);
        editText = v.findViewById(R.id.editText);
        btn_confirm = v.findViewById(R.id.btn_confirm);
        rv_pic = v.findViewById(R.id.rv_pic);

        /*
         * 初始化处理图片集合
         */
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 4);
        // Lays the pictures out four to a row, with GridInsetDecoration spacing the cells.
        rv_pic.addItemDecoration(new GridInsetDecoration());
        rv_pic.setLayoutManager(gridLayoutManager);
    }

    /**
     * Rebuilt by picUploading on each confirm: pics holds the finished picture paths joined by
     * commas, and mainPic holds the first of them.
     */
    String pics = "";
    String mainPic = "";

    // 判断是否正在上传图片，同时拼接已上传图片的地址
    private Boolean picUploading() {
        // Both strings are cleared first, so a retried confirm never keeps paths from an earlier
        // attempt.
        mainPic = "";
        pics = "";
        for (int i = 0; i < publishGoodsPicAdapter.getData().size(); i++) {
            // The first item still uploading (status 1) stops the scan with a tip and returns
            // true, which blocks the submit. Items with status 3 add their server path: finished
            // items a and b give pics "a,b" and mainPic "a". Items with any other status are
            // skipped.
            if (1 == publishGoodsPicAdapter.getData().get(i).getStatus()) {
                BaseCommon.tip(_mActivity, "正在上传图片，请稍等");
                return true;
            } else if (3 == publishGoodsPicAdapter.getData().get(i).getStatus()) {
                if (pics.length() == 0) {
                    mainPic = publishGoodsPicAdapter.getData().get(i).getsPath();
                    pics = publishGoodsPicAdapter.getData().get(i).getsPath();
                } else {
                    pics += "," + publishGoodsPicAdapter.getData().get(i).getsPath();
                }
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoPickerEvent(ReportEvenBus event) {
        // Removes the last list item, where the placeholder cell is appended, before initPic
        // appends the new images and decides whether to add the placeholder back.
        publishGoodsPicAdapter.getData().remove(publishGoodsPicAdapter.getData().size() - 1);
        initPic(event);
    }

    PublishGoodsUploadPic publishGoodsUploadPic;

    /**
     * Appends one bean per picked local path, re-adds the placeholder when both the picked count
     * and the new list size are below 8, then hands the whole list to the uploader. Example: an
     * empty list and three picked paths give three images plus the placeholder, four items.
     */
    private void initPic(ReportEvenBus event) {
        for (int i = 0; i < event.getPaths().size(); i++) {
            PublishGoodsPicBean publishGoodsPicBean = new PublishGoodsPicBean();
            publishGoodsPicBean.setLocalPath(event.getPaths().get(i));
            publishGoodsPicBean.setAdd(true);
            publishGoodsPicAdapter.getData().add(publishGoodsPicBean);
        }
        if (event.getPaths().size() < 8 && publishGoodsPicAdapter.getData().size() < 8) {
            PublishGoodsPicBean add = new PublishGoodsPicBean();
            publishGoodsPicAdapter.getData().add(add);
        }

        // The uploader and its callback are created once and reused for later picks; each callback
        // only redraws the grid, so progress, success and failure show on the cells.
        if (publishGoodsUploadPic == null) {
            publishGoodsUploadPic = new PublishGoodsUploadPic(_mActivity);
            publishGoodsUploadPic.setUpLoadCallback(new UpLoadCallback() {
                @Override
                public void onProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                    publishGoodsPicAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(final PutObjectRequest request, final PutObjectResult result, final String url) {
                    publishGoodsPicAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(final PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                    publishGoodsPicAdapter.notifyDataSetChanged();
                }
            });
        }
        // The full list is passed, not only the new beans, so the uploader decides which items to
        // send; the adapter is also given the uploader instance.
        publishGoodsUploadPic.asyncPutObjectFromLocalFile(publishGoodsPicAdapter.getData());
        publishGoodsPicAdapter.setPublishGoodsUploadPic(publishGoodsUploadPic);
        publishGoodsPicAdapter.notifyDataSetChanged();
    }


    private void initTitle() {
        String title = "";
        // Types 1 and 2 set a hint on the reason picker, while type 3 sets its text; any other
        // type leaves the title empty.
        switch (type) {
            case 1:
                title = "举报物品";
                tv_complaint_type.setHint("选择举报类型");
                break;
            case 2:
                title = "举报用户";
                tv_complaint_type.setHint("选择举报类型");
                break;
            case 3:
                title = "交易纠纷投诉";
                tv_complaint_type.setText("选择交易纠纷类型");
                break;
            default:
                break;
        }
        setTitle(title);
    }

    private void initListener() {
        tv_complaint_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused after that; picking a reason
                // stores its id in reasonId, shows its text and closes the dialog.
                if (null == complainDialog) {
                    complainDialog = new ComplainDialog(_mActivity, type);
                    complainDialog.setCycleContext(ComplainBackFragment.this);
                    complainDialog.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            reasonId = complainDialog.complainAdapter.getData().get(position).getId();
                            tv_complaint_type.setText(complainDialog.complainAdapter.getData().get(position).getReason());
                            complainDialog.dismiss();
                        }
                    });

                }
                complainDialog.showDialog();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploading();
            }
        });
    }

    ComplainDialog complainDialog;
    String reasonId = "";

    /**
     * Checks run in this order: a reason must be chosen, the trimmed description must be 1 to 1000
     * characters, and no picture may still be uploading. The first failed check shows a tip and
     * nothing is sent.
     */
    private void uploading() {
        if (reasonId.length() == 0) {
            BaseCommon.tip(_mActivity, "请选择投诉理由");
        } else {
            String content = editText.getText().toString().trim();
            if (content.length() == 0) {
                BaseCommon.tip(_mActivity, "请详细描述您的问题");
            } else if (content.length() > 1000) {
                BaseCommon.tip(_mActivity, "描述最多1000字");
            } else {
                if (!picUploading()) {
                    MyRequestParams params = new MyRequestParams(_mActivity, this);
                    params.addFormDataPart("reasonId", reasonId);
                    // pics is empty when no picture has finished uploading.
                    params.addFormDataPart("pics", pics);

                    String url = "";
                    // fromId is sent as goodsId, toUserId or dealId depending on type, and each
                    // type has its own endpoint.
                    switch (type) {
                        case 1:
                            params.addFormDataPart("goodsId", fromId);
                            url = "https://api.market.example/goods/complain";
                            break;
                        case 2:
                            params.addFormDataPart("toUserId", fromId);
                            url = "https://api.market.example/complain/user";
                            break;
                        case 3:
                            params.addFormDataPart("dealId", fromId);
                            url = "https://api.market.example/complain/deal";
                            break;
                        default:
                            break;
                    }

                    params.addFormDataPart("content", content);
                    // Signing happens after every form part, content included, has been added,
                    // right before the post.
                    params.md5Sign();
                    HttpRequest.post(url, params,
                            new MyJsonHttpRequestCallback(_mActivity) {
                                @Override
                                protected void onSuccess(JSONObject jsonObject) {
                                    super.onSuccess(jsonObject);
                                    // Only code 200 counts as success: a tip is shown and the
                                    // fragment is popped. Any other code shows the server's msg
                                    // and leaves the form open for another try.
                                    if (200 == jsonObject.getInteger("code")) {
                                        BaseCommon.tip(_mActivity, "举报成功，我们将尽快处理");
                                        pop();
                                    } else {
                                        BaseCommon.tip(_mActivity, jsonObject.getString("msg"));
                                    }
                                }
                            });
                }
            }
        }
    }
}

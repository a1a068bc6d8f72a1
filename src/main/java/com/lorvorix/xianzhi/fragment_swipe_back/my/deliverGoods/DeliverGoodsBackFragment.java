/*
 * Shows the delivery details for one goodsId and lets the giver either ship it with a tracking
 * number and courier or mark it as handed over, then reports that choice to the server. With a
 * non-empty toUserId it first posts the gift and loads the recipient info only after a 200 code;
 * otherwise it loads the info directly. The view stays hidden until initData, which fills name,
 * phone and address or closes the screen when no info arrived. The courier comes back from
 * LogisticsCompanyBackFragment under request code 100, and a scanned tracking number arrives as a
 * QRcodeEvenBus event, so the fragment is registered with EventBus from onCreate to onDestroy.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.entity.ApplySucceedInfo;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.QRcodeEvenBus;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import indi.shengl.util.BaseCommon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发货信息
 */
public class DeliverGoodsBackFragment extends BaseBackFragment {

    /**
     * Root view kept so initData can make it visible once a reply has been handled.
     */
    View view;

    LinearLayout ll_look_over_candy;
    TextView tv_look_over_candy;
    TextView tv_user_name;
    TextView tv_user_phone;
    TextView tv_address_name;

    /**
     * The visibility of ll_company is the mode switch: visible means shipping by courier
     * (shareType 1), gone means handing over (shareType 2). The candy line, the candy dialog and
     * postData all read it.
     */
    LinearLayout ll_company;
    EditText et_company_code;
    ImageView iv_company_code;
    TextView tv_company_name;

    TextView tv_express_tip;

    Button btn_confirm;
    Button btn_cancel;

    /**
     * Sent with every request; taken from the arguments in onCreate.
     */
    String goodsId = "";
    // 受赠用户ID，非空时先执行赠送
    String toUserId = "";

    /**
     * Set together only by the picker result in onFragmentResult; companyCode is also handed back
     * to the picker when it is opened again.
     */
    String companyCode = "";
    String companyName = "";

    /**
     * Null until getData parses a 200 reply. onActivityCreated uses it to tell a first start,
     * which must load, from a later view creation on the same instance, which only refills the
     * views.
     */
    ApplySucceedInfo applySucceedInfo;

    /**
     * Both values go into the arguments bundle, so they are read again in onCreate whenever the
     * fragment is created from these arguments; pass an empty toUserId to only show the info.
     */
    public static DeliverGoodsBackFragment newInstance(String goodsId, String toUserId) {
        Bundle args = new Bundle();
        args.putString("goodsId", goodsId);
        args.putString("toUserId", toUserId);

        DeliverGoodsBackFragment fragment = new DeliverGoodsBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            goodsId = bundle.getString("goodsId");
            toUserId = bundle.getString("toUserId");
        }
        // Scan results reach onUserEvent only while registered; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_back_apply_succeed_info, container, false);
        this.view = view;
        // Hidden so the empty layout is not shown while the request runs; initData makes it
        // visible.
        this.view.setVisibility(View.GONE);
        // 初始化返回toolbar
        initToolbarNav(view);
        setTitle("发货信息");

        initView(view);
        initListener();
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every path ends in initData or pop: giveGoods leads to getData or pop, and getData
        // always finishes in initData.
        if (applySucceedInfo == null) {
            if (toUserId.length() > 0) {
                // A fragment re-created from these arguments loads the info instead of giving again.
                getArguments().putString("toUserId", "");
                giveGoods();
            } else {
                getData();
            }
        } else {
            initData();
        }
    }

    private void initView(View view) {
        ll_look_over_candy = view.findViewById(R.id.ll_look_over_candy);
        tv_look_over_candy = view.findViewById(R.id.tv_look_over_candy);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_user_phone = view.findViewById(R.id.tv_user_phone);
        tv_address_name = view.findViewById(R.id.tv_address_name);

        ll_company = view.findViewById(R.id.ll_company);
        et_company_code = view.findViewById(R.id.et_company_code);
        iv_company_code = view.findViewById(R.id.iv_company_code);
        tv_company_name = view.findViewById(R.id.tv_company_name);

        tv_express_tip = view.findViewById(R.id.tv_express_tip);

        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_cancel = view.findViewById(R.id.btn_cancel);
    }

    private void initListener() {
        // Title and message follow the current mode: the courier branch uses getShareExpressType
        // and mentions the 10% share, the hand-over branch uses getShareFaceType.
        ll_look_over_candy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "";
                String message = "";

                if (ll_company.getVisibility() == View.VISIBLE) {
                    title = "发货后即可得到" + applySucceedInfo.getShareExpressType() + "个糖果";
                    message = "包含TA附赠的" + applySucceedInfo.getCandyCount() + "糖果礼物"
                            + "及其余申请者附赠礼物的10% \n"
                        + "糖果初始为冻结状态，对方确认收货后即解冻为可用状态。";
                } else {
                    title = "赠送后即可得到" + applySucceedInfo.getShareFaceType() + "个糖果";
                    message = "包含TA附赠的" + applySucceedInfo.getCandyCount() + "糖果礼物 \n"
                            + "糖果初始为冻结状态，对方确认收货后即解冻为可用状态。";
                }

                lookOverCandyTip(message, title);
            }
        });

        iv_company_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        _mActivity,
                        CaptureActivity.class
                );
                // Started from the host activity with MainActivity.REQUEST_CODE, so the scan
                // result goes to the activity; in this fragment a scanned code arrives only
                // through onUserEvent.
                _mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE);
            }
        });

        tv_company_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the case handled in onFragmentResult; the current
                // companyCode is passed so the picker's adapter receives it.
                startForResult(LogisticsCompanyBackFragment.newInstance(companyCode), 100);
            }
        });

        tv_express_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between courier and hand-over mode, then reads the new visibility to pick
                // the matching count. Example: from visible it becomes gone and the line shows
                // getShareFaceType.
                ll_company.setVisibility(ll_company.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                tv_look_over_candy.setText(ll_company.getVisibility() == View.VISIBLE
                        ? "确定发货后面即可得到" + applySucceedInfo.getShareExpressType() + "个糖果"
                        : "确定赠送后面即可得到" + applySucceedInfo.getShareFaceType() + "个糖果");
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postData validates the form itself and returns early with a tip if courier
                // fields are missing.
                postData();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not close the screen directly; only the dialog's confirm button
                // pops.
                cancelTip();
            }
        });
    }

    private void initData() {
        view.setVisibility(View.VISIBLE);

        // initData runs after every getData finish, so a null here means no usable info came back
        // and the screen closes.
        if (applySucceedInfo == null) {
            pop();
        } else {
            // Courier-mode text; tv_express_tip rewrites it when the mode is toggled.
            tv_look_over_candy.setText("确定发货后面即可得到" + applySucceedInfo.getShareExpressType() + "个糖果");

            tv_user_name.setTextColor(_mActivity.getResources().getColor(R.color.t02));
            tv_user_name.setText("收货人：" + applySucceedInfo.getName());
            tv_user_phone.setText("" + applySucceedInfo.getPhone());
            // Province, city and county are joined with no separator between them.
            tv_address_name.setText("收货地址："
                    + applySucceedInfo.getProvince()
                    + applySucceedInfo.getCity()
                    + applySucceedInfo.getCounty());
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // RESULT_OK is what the company picker passes to setFragmentResult when an item is chosen;
        // any other result leaves the current company unchanged.
        if (resultCode == RESULT_OK) {
            // Only code 100, the courier picker, is handled; other request codes are ignored.
            switch (requestCode) {
                case 100:
                    // 快递公司 信息
                    companyCode = data.getString("companyCode", "");
                    companyName = data.getString("companyName", "");

                    tv_company_name.setText("" + companyName);
                    break;
            }
        }
    }

    private void lookOverCandyTip(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Closing is deferred to the confirm button so the giver sees the three-day note before
     * leaving.
     */
    private void cancelTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        builder.setMessage("填写发货信息后即可获得糖果，超过3天未填写，对方可以取消交易\n" +
                "后续可在【我的】>>【我赠送的】找到对应物品即可完善发货信息");
        builder.setTitle("建议在3天内填写发货信息");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pop();
            }
        });
        builder.create().show();
    }

    private void postData() {
        MyRequestParams params = new MyRequestParams(
                _mActivity, this);
        params.addFormDataPart("goodsId", goodsId);
        // Courier mode sends shareType 1 plus the trimmed tracking number and both courier fields;
        // hand-over mode sends shareType 2 with goodsId only. Example: a typed " 123 " is sent as
        // expressNo "123".
        if (ll_company.getVisibility() == View.VISIBLE) {
            params.addFormDataPart("shareType", 1);

            String expressCode = et_company_code.getText().toString().trim();
            // Checked after shareType is added but before any request is made, so an early return
            // sends nothing.
            if (BaseCommon.empty(expressCode)) {
                BaseCommon.tip(_mActivity, "请填写快递单号");
                return;
            }
            // Only companyName is checked; companyCode is set in the same step by
            // onFragmentResult.
            if (BaseCommon.empty(companyName)) {
                BaseCommon.tip(_mActivity, "请选择快递公司名称");
                return;
            }

            params.addFormDataPart("expressNo", expressCode);
            params.addFormDataPart("companyCode", companyCode);
            params.addFormDataPart("companyName", companyName);
        } else {
            params.addFormDataPart("shareType", 2);
        }
        params.md5Sign();
        HttpRequest.post("https://api.app.example/complete/logistics/info", params,
                new MyJsonHttpRequestCallback(_mActivity) {
                    @Override
                    protected void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        // Only a 200 code closes the screen; any other code leaves the form filled
                        // in for another try.
                        if (200 == jo.getInteger("code")) {
                            try {
                                pop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the delivery info for goodsId; onFinish then shows or closes the screen based on
     * whether applySucceedInfo was set.
     */
    private void getData() {
        MyRequestParams params = new MyRequestParams(
                _mActivity, this);
        params.addFormDataPart("goodsId", goodsId);
        params.md5Sign();
        HttpRequest.get("https://api.app.example/apply/succeed/info", params,
                new MyJsonHttpRequestCallback(_mActivity) {
                    @Override
                    protected void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        if (200 == jo.getInteger("code")) {
                            try {
                                // A parse failure is caught and leaves applySucceedInfo null,
                                // which initData treats the same as no data.
                                applySucceedInfo = JSONObject.parseObject(
                                        jo.getJSONObject("data").toJSONString(),
                                        ApplySucceedInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Shows the info, or closes the screen when none came (a failed request,
                        // another code or unreadable data).
                        initData();
                    }
                });
    }

    /**
     * Give first, then load: on success the same goodsId now points at the recipient's info, so
     * getData follows; on any non-200 code or a failed request the screen closes.
     */
    private void giveGoods() {
        MyRequestParams params = new MyRequestParams(
                _mActivity, this);
        params.addFormDataPart("goodsId", goodsId);
        params.addFormDataPart("toUserId", toUserId);
        params.md5Sign();
        HttpRequest.post("https://api.app.example/give/goods", params,
                new MyJsonHttpRequestCallback(_mActivity) {
                    @Override
                    protected void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        if (200 == jo.getInteger("code")) {
                            getData();
                        } else {
                            pop();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        pop();
                    }
                });
    }

    /**
     * Runs on the main thread so the EditText can be set directly; it overwrites whatever tracking
     * number was typed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(QRcodeEvenBus event) {
        et_company_code.setText(event.getCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Builds and submits a goods listing: title, description, pictures, address and category are
 * collected here and posted as a signed form to a publish endpoint. Pictures live in the adapter's
 * data list: each picture bean is followed by one trailing slot bean, and the whole list goes to
 * the upload helper, whose callbacks only redraw the grid. Picker results arrive through EventBus
 * between onCreate and onDestroy, the category arrives as fragment result 100, and the address
 * comes from CityChoose and is stored in the "config" store. Before posting, picUploading blocks
 * while any upload is running and joins the finished server paths. On success a share event is
 * posted and the fragment pops.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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
import com.lorvorix.xianzhi.entity.AddressesBean;
import com.lorvorix.xianzhi.entity.GoodsTypeBean;
import com.lorvorix.xianzhi.entity.PublishGoodsPicBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.update_view.eventbus.PublishGoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.PublishPicEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;
import com.lorvorix.xianzhi.util.Common;
import com.lorvorix.xianzhi.util.SaveObjectUtils;

import indi.shengl.util.BaseCommon;
import indi.shengl.util.CityChoose;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;
import indi.shengl.widget.GridInsetDecoration;
import indi.shengl.widget.Imagepicker.activity.PhotoPickerActivity;
import indi.shengl.widget.LinearLayoutView.MyLinearLayoutView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishGoodsBackFragment extends BaseBackFragment {
    /**
     * Static flag, true from onCreate until onDestroy, so other classes can check whether this
     * screen exists without holding an instance.
     */
    public static Boolean isShow = false;
    MyLinearLayoutView mll_addresses;
    MyLinearLayoutView mll_goods_type;
    EditText et_title;
    EditText et_des;
    RecyclerView rv_pic;
    PublishGoodsPicAdapter publishGoodsPicAdapter;
    PublishGoodsUploadPic publishGoodsUploadPic;
    Button bt_publish;

    /**
     * Values copied from the arguments in onCreate; they stay at these defaults when no arguments
     * are set.
     */
    String title = "";
    String description = "";
    String fromPics = "";
    int from = 0;

    /**
     * Submission values; pics and mainPic are rebuilt by picUploading on every publish attempt.
     */
    String publishTitle;
    String publishDescription;
    String pics = "";
    String mainPic = "";
    String categoryId = "";
    String provinceId = "";
    String cityId = "";
    String countyId = "";
    String province = "";
    String city = "";
    String county = "";
    CityChoose cityChoose;

    /**
     * pics is one comma-separated string, for example "a.jpg,b.jpg". With from equal to 1 the
     * entries are treated as already uploaded server paths; any other value treats them as local
     * files to upload.
     */
    public static PublishGoodsBackFragment newInstance(String title, String description, String pics, int from) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putString("pics", pics);
        args.putInt("from", from);

        PublishGoodsBackFragment fragment = new PublishGoodsBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the EventBus registration and cleared in onDestroy, so the flag tracks the
        // same span as the subscription.
        PublishGoodsBackFragment.isShow = true;

        // Needed for onPhotoPickerEvent to receive picker results; it must stay paired with the
        // unregister in onDestroy, or the bus keeps a reference to a destroyed fragment.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            description = bundle.getString("description");
            fromPics = bundle.getString("pics");
            from = bundle.getInt("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title text, view lookup and listeners are set up here, each time the view is
        // created, before the view is wrapped for swipe-back.
        View view = inflater.inflate(R.layout.fragment_back_publish_goods, container, false);
        initToolbarNavClose(view);
        setTitle("发布宝贝");
        initView(view);
        initListener();

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built only once per fragment instance, so a recreated view keeps the
        // picture list and its upload states. The two edit texts, however, are reset to the
        // argument values on every call.
        if (publishGoodsPicAdapter == null) {
            publishGoodsPicAdapter = new PublishGoodsPicAdapter(_mActivity);
            //image pick item Click
            publishGoodsPicAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    //choose pic
                    PublishGoodsPicBean publishGoodsPicBean = publishGoodsPicAdapter.getData().get(position);
                    // Picture beans are marked with setAdd(true); a click on any other item, such
                    // as the trailing slot, opens the picker.
                    if (!publishGoodsPicBean.getAdd()) {
                        Intent intent = new Intent(_mActivity, PhotoPickerActivity.class);
                        intent.putExtra("type", 1);
                        // The size counts the trailing slot. For example, 3 pictures plus the slot
                        // gives 4, so the picker allows 5 more.
                        intent.putExtra("maxCount", 9 - publishGoodsPicAdapter.getData().size());
                        _mActivity.startActivityForResult(intent, MainActivity.RESULT_PUBLISH_PIC);
                    }
                }
            });
            // Server paths get status 3, the value picUploading collects as finished, so they are
            // published without being uploaded again. A trailing slot is then appended without the
            // size limit that initPic applies.
            if(from==1){
                String[] picArr = fromPics.split(",");
                for (int i = 0; i<picArr.length;i++){
                    PublishGoodsPicBean publishGoodsPicBean = new PublishGoodsPicBean();
                    publishGoodsPicBean.setsPath(picArr[i]);
                    publishGoodsPicBean.setStatus(3);
                    publishGoodsPicBean.setAdd(true);
                    publishGoodsPicAdapter.getData().add(publishGoodsPicBean);
                }
                PublishGoodsPicBean publishGoodsPicBean = new PublishGoodsPicBean();
                publishGoodsPicAdapter.getData().add(publishGoodsPicBean);
                publishGoodsPicAdapter.notifyDataSetChanged();
            }else {
                //local
                ArrayList<String> paths = new ArrayList<String>();
                String[] picArr = fromPics.split(",");
                for (int i = 0; i<picArr.length;i++){
                    paths.add(picArr[i]);
                }
                PublishPicEvenBus publishPicEvenBus = new PublishPicEvenBus();
                publishPicEvenBus.setPaths(paths);
                initPic(publishPicEvenBus);
            }
        }
        et_title.setText(title);
        et_des.setText(description);
        // The adapter is reattached to each new RecyclerView, because a recreated view has a new
        // RecyclerView instance.
        rv_pic.setAdapter(publishGoodsPicAdapter);
    }

    private void initView(View view) {
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_des = (EditText) view.findViewById(R.id.et_des);
        rv_pic = (RecyclerView) view.findViewById(R.id.rv_pic);
        mll_addresses = (MyLinearLayoutView) view.findViewById(R.id.mll_addresses);
        mll_goods_type = (MyLinearLayoutView) view.findViewById(R.id.mll_goods_type);
        bt_publish = (Button) view.findViewById(R.id.bt_publish);

        //dispatch
        mll_addresses.getFl_icon().setVisibility(View.VISIBLE);
        mll_addresses.getIv_icon().setBackgroundResource(R.mipmap.publish_adds2x);
        mll_addresses.getTv_title().setText("选择地址");

        //goods type
        mll_goods_type.getFl_icon().setVisibility(View.VISIBLE);
        mll_goods_type.getIv_icon().setBackgroundResource(R.mipmap.publish_classification2x);
        mll_goods_type.getTv_title().setText("选择分类");

        //pic recyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 4);
        rv_pic.addItemDecoration(new GridInsetDecoration());
        rv_pic.setLayoutManager(layoutManager);

        //localData
        SaveObjectUtils saveObjectUtils = new SaveObjectUtils(_mActivity, "config");
        // Restores the address last chosen in OnBack, read from the same key. It is applied only
        // when the saved city is not empty; otherwise the "选择地址" label and empty ids remain, and
        // putData will ask for a city.
        AddressesBean address = saveObjectUtils.getObject("address_publish", AddressesBean.class);
        if(address!=null&&!BaseCommon.empty(address.getCity())){
            mll_addresses.getTv_title().setText(address.getProvince()+" "+address.getCity()+" "+address.getCounty());
            province = address.getProvince();
            provinceId = address.getProvinceId();
            city = address.getCity();
            cityId = address.getCityId();
            county = address.getCounty();
            countyId = address.getCountyId();
        }
    }

    private void initListener() {
        //dispatch click
        mll_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser and its callback are created on the first click and reused
                // afterwards.
                if (cityChoose == null) {
                    cityChoose = new CityChoose(_mActivity);
                    cityChoose.setOnBackClickListener(new CityChoose.OnBackClickListener() {
                        @Override
                        public void OnBack(String provinceName, String provinceID, String citieName, String citieID, String countyName, String countyID) {
                            mll_addresses.getTv_title().setText(provinceName + " " + citieName + " " + countyName);
                            provinceId = provinceID;
                            cityId = citieID;
                            countyId = countyID;
                            province = provinceName;
                            city = citieName;
                            county = countyName;
                            //localData
                            AddressesBean address = new AddressesBean();
                            SaveObjectUtils saveObjectUtils = new SaveObjectUtils(_mActivity, "config");
                            address.setCounty(countyName);
                            address.setCity(citieName);
                            address.setProvince(provinceName);
                            address.setProvinceId(provinceID);
                            address.setCityId(citieID);
                            address.setCountyId(countyID);
                            saveObjectUtils.setObject("address_publish", address);
                        }
                    });
                }
                cityChoose.showView();
            }
        });
        mll_goods_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current category id to the type screen; its result comes back in
                // onFragmentResult with request code 100.
                startForResult(GoodsTypeBackFragment.newInstance(categoryId), 100);
            }
        });


        et_title.addTextChangedListener(new PublishGoodsBackFragment.myTextChangedListener());

        bt_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putData();
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. For code 100 the bundle must hold a GoodsTypeBean under
        // "data"; its id becomes categoryId and its title becomes the label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    //choose type
                    GoodsTypeBean goodsType = (GoodsTypeBean) data.get("data");
                    categoryId = goodsType.getId();
                    mll_goods_type.getTv_title().setText(goodsType.getTitle());
                    break;
            }
        }
    }

    //receive picArr
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoPickerEvent(PublishPicEvenBus publishPicEvenBus) {
        // Drops the last item, which is the trailing slot, before the new pictures are appended;
        // initPic may add a new slot after them. This relies on the list holding at least that
        // slot.
        publishGoodsPicAdapter.getData().remove(publishGoodsPicAdapter.getData().size() - 1);
        initPic(publishPicEvenBus);
    }

    private void initPic(PublishPicEvenBus publishPicEvenBus) {
        // New beans carry only the local path and the add flag; no status is set here.
        for (int i = 0; i < publishPicEvenBus.getPaths().size(); i++) {
            PublishGoodsPicBean publishGoodsPicBean = new PublishGoodsPicBean();
            publishGoodsPicBean.setLocalPath(publishPicEvenBus.getPaths().get(i));
            publishGoodsPicBean.setAdd(true);
            publishGoodsPicAdapter.getData().add(publishGoodsPicBean);
        }
        // A new trailing slot is appended only while fewer than 8 pictures are in the list.
        if (publishGoodsPicAdapter.getData().size() < 8) {
            PublishGoodsPicBean publishGoodsPicBean = new PublishGoodsPicBean();
            publishGoodsPicAdapter.getData().add(publishGoodsPicBean);
        }
        // The uploader and its callback are created once. The callbacks do not change any bean
        // themselves; they only redraw the grid on progress, success and failure.
        if (publishGoodsUploadPic == null) {
            publishGoodsUploadPic = new PublishGoodsUploadPic(_mActivity);
            publishGoodsUploadPic.setUpLoadCallback(new UpLoadCallback() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    publishGoodsPicAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result, String sPath) {
                    publishGoodsPicAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    publishGoodsPicAdapter.notifyDataSetChanged();
                }
            });
        }
        // The whole list, including earlier pictures and the slot, is passed on every call.
        publishGoodsUploadPic.asyncPutObjectFromLocalFile(publishGoodsPicAdapter.getData());
        // The adapter also gets the uploader reference, after the upload call.
        publishGoodsPicAdapter.setPublishGoodsUploadPic(publishGoodsUploadPic);
        publishGoodsPicAdapter.notifyDataSetChanged();
    }

    private void putData() {
        // Lengths are checked on the trimmed text. Checks run in order and the first failing one
        // shows a tip and stops; for example, the title "ab" has length 2 and stops at the first
        // check.
        publishTitle = et_title.getText().toString().trim();
        publishDescription = et_des.getText().toString().trim();
        if (publishTitle.length() < 4) {
            BaseCommon.tip(_mActivity, "标题最少4个字");
        } else if (publishTitle.length() > 20) {
            BaseCommon.tip(_mActivity, "标题最多20个字");
        } else if (publishDescription.length() == 0) {
            BaseCommon.tip(_mActivity, "描述不能为空");
        } else if (publishDescription.length() > 1000) {
            BaseCommon.tip(_mActivity, "描述最多1000字");
        } else {
            // picUploading must run before the mainPic check, because it clears and rebuilds
            // mainPic and pics from the list.
            if (picUploading()) {
                //one or more pic has been uploading
            } else if (mainPic.length() == 0) {
                BaseCommon.tip(_mActivity, "请添加宝贝图片");
            } else if (province.length() == 0) {
                BaseCommon.tip(_mActivity, "请选择所在城市");
            } else if (categoryId.length() == 0) {
                BaseCommon.tip(_mActivity, "请选择分类");
            } else {
                // With no county chosen, the county name becomes "其它" and the county id reuses the
                // city id. The fields keep these values for later attempts.
                if(BaseCommon.empty(county)){
                    county = "其它";
                    countyId = cityId;
                }
                //publish Goods
                MyRequestParams params = new MyRequestParams(_mActivity,this);
                params.addFormDataPart("title", publishTitle);
                params.addFormDataPart("description", publishDescription);
                params.addFormDataPart("pics", pics);
                params.addFormDataPart("mainPic", mainPic);
                params.addFormDataPart("categoryId", categoryId);
                params.addFormDataPart("provinceId", provinceId);
                params.addFormDataPart("cityId", cityId);
                params.addFormDataPart("countyId", countyId);
                params.addFormDataPart("province", province);
                params.addFormDataPart("city", city);
                params.addFormDataPart("county", county);
                params.md5Sign();
                HttpRequest.post("https://api.market.example/goods/publish", params, new MyJsonHttpRequestCallback(_mActivity) {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // Only code 200 acts; any other code ends after the super call.
                        if (200 == response.getInteger("code")) {
                            // Stores the new goods id and type in static fields of UserManage for
                            // use elsewhere.
                            UserManage.type = "1";
                            UserManage.goodsId = response.getJSONObject("data").getString("goodsId");
                            //刷新首页商品列表
                            PublishGoodsEvenBus refreshingHomeGoods = new PublishGoodsEvenBus();
                            refreshingHomeGoods.setShareTargetUrl(response.getJSONObject("data").getString("webUrl"));
                            refreshingHomeGoods.setShareImageUrl(mainPic);
                            refreshingHomeGoods.setShareTitle(publishTitle);
                            refreshingHomeGoods.setShareSummary(publishDescription);
                            EventBus.getDefault().post(refreshingHomeGoods);

                            // The fragment is closed only after the event is posted.
                            pop();
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets both strings, then scans in list order. Any status 1 shows a tip and returns true at
     * once. Status 3 items are joined with commas, and the first one also becomes mainPic. Other
     * items, such as the slot, are skipped. For example, statuses 3, 3 with paths a and b give
     * mainPic "a" and pics "a,b".
     */
    private Boolean picUploading() {
        mainPic = "";
        pics = "";
        for (int i = 0; i < publishGoodsPicAdapter.getData().size(); i++) {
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

    class myTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher removes itself before changing the text, so that setText and append do
            // not call onTextChanged again. It then adds a new instance of itself. When
            // Common.getTitle returns null, the typed text is left as it is.
            String str = et_title.getText().toString().trim();
            et_title.removeTextChangedListener(this);
            SpannableString text = Common.getTitle(str, _mActivity);
            if (text != null) {
                // The text is cleared and then appended, which leaves the cursor at the end of the
                // new text.
                et_title.setText("");
                et_title.append(text);
            }
            et_title.addTextChangedListener(new myTextChangedListener());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared and the bus registration from onCreate is released.
        PublishGoodsBackFragment.isShow = false;
        EventBus.getDefault().unregister(this);
    }
}

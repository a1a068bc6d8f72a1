/*
 * Lets the user apply for a listed item: it shows the item picture, asks for a reason and a
 * delivery address, and posts the application. onCreate reads the item id, gift type and picture
 * from the arguments, and onActivityCreated loads the address list once. getDefaultAddresses then
 * picks the default entry into addressesDefault, and initData redraws the address area from that
 * field. The address screen, opened for result under code 100, can replace addressesDefault.
 * uploading sends the address fields with the reason, hands RESULT_OK back to the caller and
 * closes the page.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.AddressesBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.addresses.AddressesBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.util.Common;

import indi.shengl.util.BaseCommon;

import java.util.List;

/**
 * 我想要
 */

public class MyWantBackFragment extends BaseBackFragment{
    SimpleDraweeView sdv_goods_pic;
    EditText et_content;

    LinearLayout ll_my_want_address;
    TextView tv_user_name,tv_user_phone,tv_address_name;
    ImageView iv_go_tip;

    //添加收货地址
    TextView tv_add_address;

    Button btn_confirm;

    //之前的页面传递进来的数据
    String goodsId,giftType,mainPic,reason;

    //收货地址列表
    List<AddressesBean> listData;
    //默认收货地址
    AddressesBean addressesDefault;

    /**
     * Packing the values with setArguments lets them survive fragment re-creation, and onCreate
     * reads them back under the same three keys. A fragment made without these arguments leaves
     * goodsId, giftType and mainPic null.
     */
    public static MyWantBackFragment newInstance(String goodsId,String giftType,String mainPic) {
        Bundle args = new Bundle();
        args.putString("goodsId",goodsId);
        args.putString("giftType",giftType);
        args.putString("mainPic",mainPic);
        MyWantBackFragment fragment = new MyWantBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取之前的页面传递进来的数据
        Bundle args = getArguments();
        if(args !=null){
            goodsId = args.getString("goodsId");
            giftType = args.getString("giftType");
            mainPic = args.getString("mainPic");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_back_my_want,container,false);
        initToolbarNav(root);
        setTitle("我想要");

        initView(root);
        initListener();

        return attachToSwipeBack(root);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //尚无地址列表时获取收货地址
        if (listData == null) {
            // listData lives on the fragment object, so a view rebuilt after coming back keeps the
            // earlier list and makes no second request. addressesDefault keeps whatever the
            // address screen last returned.
            getData();
        }

    }

    private void initView(View root) {
        sdv_goods_pic = root.findViewById(R.id.sdv_goods_pic);
        et_content = root.findViewById(R.id.et_content);

        ll_my_want_address = root.findViewById(R.id.ll_my_want_address);
        tv_user_name = root.findViewById(R.id.tv_user_name);
        tv_user_phone = root.findViewById(R.id.tv_user_phone);
        tv_address_name = root.findViewById(R.id.tv_address_name);
        iv_go_tip = root.findViewById(R.id.iv_go_tip);
        iv_go_tip.setVisibility(View.VISIBLE);//显示箭头

        tv_add_address = root.findViewById(R.id.tv_add_address);

        btn_confirm = root.findViewById(R.id.btn_confirm);
    }

    private void initListener() {
        //跳转到地址管理界面
        ll_my_want_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address block and the add-address text both open the same screen under
                // request code 100, which onFragmentResult matches to take the chosen address.
                startForResult(AddressesBackFragment.newInstance(), 100);
            }
        });

        //跳转到地址管理界面
        tv_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startForResult(AddressesBackFragment.newInstance(), 100);
            }
        });

        //上传数据
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploading();
            }
        });

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        //当成功返回后
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100:
                    //地址管理页面返回的数据
                    addressesDefault = (AddressesBean) data.getSerializable("data");
                    //更新默认地址相关的界面
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 直接获取收货地址
     */
    private void getData() {
        MyRequestParams params = new MyRequestParams(_mActivity,this);
        //签名
        params.md5Sign();
        //手动完成网络请求
        HttpRequest.get("https://api.demo-backend.example/deliveryAddress", params, new MyJsonHttpRequestCallback(_mActivity){
            @Override
            protected void onSuccess(JSONObject baseJson) {
                super.onSuccess(baseJson);
                // Only code 200 touches the list. On any other code, or when the data array is
                // missing, listData stays null, so the next onActivityCreated requests again.
                int code =baseJson.getInteger("code");
                if (200 == code) {
                    JSONArray array =baseJson.getJSONArray("data");
                    //转换数据
                    if(array != null){
                        // fastjson maps each array element onto an AddressesBean. An empty array
                        // gives an empty list, which getDefaultAddresses scans without finding a
                        // default.
                        listData=JSONArray.parseArray(array.toJSONString(),AddressesBean.class);
                    }
                    //获取默认的地址
                    if (listData != null) {
                        getDefaultAddresses();
                    }
                    // initData runs on every 200 reply, even when no default was found, so the
                    // add-address prompt and the item picture still appear.
                    initData();

                }
            }

        });
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddresses() {
        // The first entry whose df flag is 1 wins and the loop stops. If none matches,
        // addressesDefault keeps its earlier value, which is null on first load.
        for(int i=0;i<listData.size();i++){
            if(1 == listData.get(i).getDf()){
                addressesDefault = listData.get(i);
                break;
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initData() {
        // The address block goes INVISIBLE and keeps its space, while the add-address text goes
        // GONE once an address exists. After this runs exactly one of the two is visible.
        if(addressesDefault == null){//加载添加按钮
            ll_my_want_address.setVisibility(View.INVISIBLE);
            tv_add_address.setVisibility(View.VISIBLE);
        }else{//加载地址信息格子
            ll_my_want_address.setVisibility(View.VISIBLE);
            tv_add_address.setVisibility(View.GONE);

            tv_user_name.setText(""+addressesDefault.getName());
            tv_user_phone.setText(""+addressesDefault.getPhone());
            tv_address_name.setText(""+addressesDefault.getAddress());

        }

        //显示图片
        Common.showPic(sdv_goods_pic,mainPic);
    }

    /**
     * 上传数据
     */
    private void uploading() {
        // The reason is trimmed first, so input of spaces only counts as empty. The reason is
        // checked before the address, so one tap shows at most one tip.
        reason = et_content.getText().toString().trim();

        if (BaseCommon.empty(reason)) {
            BaseCommon.tip(_mActivity, "请输入申请理由");
        }else if(addressesDefault == null){
            BaseCommon.tip(_mActivity, "请添加收货地址");
        }
        else {
            MyRequestParams params = new MyRequestParams(_mActivity,this);
            // Besides the item id, gift type and reason, every field of the chosen address is
            // sent, including the province, city and county ids. All of them are read from
            // addressesDefault at the moment of the tap.
            params.addFormDataPart("goodsId",goodsId);
            params.addFormDataPart("giftType",giftType);
            params.addFormDataPart("reason",reason);

            params.addFormDataPart("name",addressesDefault.getName());
            params.addFormDataPart("phone",addressesDefault.getPhone());
            params.addFormDataPart("city",addressesDefault.getCity());
            params.addFormDataPart("province",addressesDefault.getProvince());
            params.addFormDataPart("county",addressesDefault.getCounty());
            params.addFormDataPart("address",addressesDefault.getAddress());
            params.addFormDataPart("provinceId",addressesDefault.getProvinceId());
            params.addFormDataPart("countyId",addressesDefault.getCountyId());
            params.addFormDataPart("cityId",addressesDefault.getCityId());

            //签名
            params.md5Sign();
            //模拟表单提交
            HttpRequest.post("https://api.demo-backend.example/goods/apply",params,new MyJsonHttpRequestCallback(_mActivity){
                @Override
                protected void onSuccess(JSONObject baseJson) {
                    super.onSuccess(baseJson);
                    // Only code 200 closes the page. On other codes the form stays as filled in,
                    // so the user can send it again.
                    int code = baseJson.getInteger("code");
                    if(200 == code){

                        //返回更新页面
                        Bundle bundle = new Bundle();
                        // The bundle is empty, so the caller gets only RESULT_OK as its cue to
                        // refresh. The result is set before pop so that it is in place when this
                        // fragment leaves the stack.
                        setFragmentResult(RESULT_OK, bundle);

                        pop();

                    }
                }
            });
        }

    }
}

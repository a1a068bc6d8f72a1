/*
 * Creates or edits one delivery address in a swipe-back screen. The fragment takes an
 * AddressesBean from its arguments, or a new one if there is none, and copies its fields into the
 * form once the activity exists. The region picker writes province, city and county names and IDs
 * straight into that same bean. On submit, uploading checks the form into the bean, signs the form
 * parameters and sends a PUT when the bean has an id or a POST when it does not. A 200 code
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.addresses;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.entity.AddressesBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;
import indi.shengl.util.CityChoose;

public class AddAddressesBackFragment extends BaseBackFragment {

    EditText et_user_name;
    EditText et_phone;
    TextView tv_address_name;
    EditText et_address_detail;
    LinearLayout ll_default;
    CheckBox cb_check;
    Button bt_add_addresses;


    /**
     * The address being edited. It is never null after onCreate, and both the picker callback and
     * uploading write into it, so its fields are exactly what gets sent.
     */
    AddressesBean addressesBean;
    /**
     * Built on the first tap on the region field and reused after that, so its back listener is
     * registered only once.
     */
    CityChoose cityChoose;

    /**
     * Stores the bean under the "data" key that onCreate reads back. Passing a new AddressesBean
     * gives an empty form for adding.
     */
    public static AddAddressesBackFragment newInstance(AddressesBean addressesBean) {
        Bundle args = new Bundle();
        args.putSerializable("data",addressesBean);
        AddAddressesBackFragment fragment = new AddAddressesBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle or a null "data" entry falls back to a new bean, so initData and
        // uploading can call getters without checking the bean for null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            addressesBean = (AddressesBean)bundle.getSerializable("data");
        }
        if (addressesBean == null){
            addressesBean = new AddressesBean();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_add_addresses, container, false);

        initToolbarNav(view);
        setTitle("添加新地址");

        // initView must run before initListener, because the listeners are set on the views it
        // looks up.
        initView(view);
        initListener();

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The form is filled here, after onCreateView has already bound every view.
        initData();
    }

    private void initView(View view){
        et_user_name = view.findViewById(R.id.et_user_name);
        et_phone = view.findViewById(R.id.et_phone);
        tv_address_name = view.findViewById(R.id.tv_address_name);
        et_address_detail = view.findViewById(R.id.et_address_detail);
        ll_default = view.findViewById(R.id.ll_default);
        cb_check = view.findViewById(R.id.cb_check);
        bt_add_addresses = view.findViewById(R.id.bt_add_addresses);

    }

    private void initListener(){
        tv_address_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the picker.
                hideSoftInput();

                if (cityChoose == null){
                    cityChoose = new CityChoose(_mActivity);
                    cityChoose.setOnBackClickListener(new CityChoose.OnBackClickListener() {
                        @Override
                        public void OnBack(String provinceName, String provinceID, String citieName, String citieID, String countyName, String countyID) {
                            // The picker sets all six region fields at once. The shown text joins
                            // the names with spaces, so names A, B and C show as "A B C".
                            tv_address_name.setText(provinceName + " " + citieName + " " +  countyName);
                            addressesBean.setProvinceId(provinceID);
                            addressesBean.setCityId(citieID);
                            addressesBean.setCountyId(countyID);
                            addressesBean.setProvince(provinceName);
                            addressesBean.setCity(citieName);
                            addressesBean.setCounty(countyName);
                        }
                    });
                }

                cityChoose.showView();
            }
        });
        ll_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the checkbox, not only the box itself.
                cb_check.setChecked(!cb_check.isChecked());
            }
        });
        bt_add_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploading();
            }
        });
    }

    private void initData(){
        et_user_name.setText(addressesBean.getName());
        et_phone.setText(addressesBean.getPhone());
        // Uses the same space-joined format as the picker callback, so a saved address looks the
        // same as a freshly picked one.
        tv_address_name.setText(addressesBean.getProvince() + " " + addressesBean.getCity()+ " " + addressesBean.getCounty());
        et_address_detail.setText(addressesBean.getAddress());

        // A df of 1 marks the default address. Every other value leaves the box unchecked.
        if (addressesBean.getDf() == 1){
            cb_check.setChecked(true);
        }else {
            cb_check.setChecked(false);
        }

    }

    /**
     * Copies each field into the bean in form order. It stops at the first empty or invalid field
     * and shows one tip, so at most one message appears per tap and nothing is sent.
     */
    private void uploading(){
        addressesBean.setName(et_user_name.getText().toString().trim());
        if (BaseCommon.empty(addressesBean.getName())){
            BaseCommon.tip(_mActivity,"请输入收货人名称");
            return;
        }
        addressesBean.setPhone(et_phone.getText().toString().trim());
        if (BaseCommon.empty(addressesBean.getPhone())){
            BaseCommon.tip(_mActivity,"请输入收货人手机号");
            return;
        }
        // Only the trimmed length is checked: a 10-character entry is rejected and any
        // 11-character entry passes on to the server.
        if (addressesBean.getPhone().trim().length() != 11){
            BaseCommon.tip(_mActivity,"请输入正确的手机号");
            return;
        }

        // Only the province is tested, because the picker callback always fills the province
        // together with the city and county.
        if (BaseCommon.empty(addressesBean.getProvince())){
            BaseCommon.tip(_mActivity,"请选择收货地址");
            return;
        }
        addressesBean.setAddress(et_address_detail.getText().toString().trim());
        if (BaseCommon.empty(addressesBean.getAddress())){
            BaseCommon.tip(_mActivity,"请输入详细地址");
            return;
        }
        // df mirrors the checkbox: 1 when checked, 0 otherwise.
        if (cb_check.isChecked()){
            addressesBean.setDf(1);
        }else {
            addressesBean.setDf(0);
        }

        MyRequestParams params = new MyRequestParams(_mActivity,this);

        params.addFormDataPart("name",addressesBean.getName());
        params.addFormDataPart("phone",addressesBean.getPhone());
        params.addFormDataPart("city",addressesBean.getCity());
        params.addFormDataPart("province",addressesBean.getProvince());
        // 没有区县时用城市代替
        if (BaseCommon.empty(addressesBean.getCounty())){
            // Example: with city ID X and no county, countyId becomes X and the county name
            // becomes the fixed placeholder. Both are written into the bean, so they stay set if
            // the form is sent again.
            addressesBean.setCountyId(addressesBean.getCityId());
            addressesBean.setCounty("其它");
        }
        params.addFormDataPart("county",addressesBean.getCounty());
        params.addFormDataPart("address",addressesBean.getAddress());
        params.addFormDataPart("provinceId",addressesBean.getProvinceId());
        params.addFormDataPart("countyId",addressesBean.getCountyId());
        params.addFormDataPart("cityId",addressesBean.getCityId());
        params.addFormDataPart("df",addressesBean.getDf());

        params.md5Sign();
		// A non-empty id means the address already exists on the server, so it is updated with a
		// PUT to its own path. Otherwise a new one is created with a POST.
		if (addressesBean.getId().length() > 0){
			HttpRequest.put("https://api.shopapp.example/deliveryAddress/" + addressesBean.getId(), params,new MyJsonHttpRequestCallback(_mActivity){
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // Only code 200 counts as success. The empty result bundle only signals the
                    // list screen, which refetches on RESULT_OK for request code 100.
                    if (200 == jsonObject.getInteger("code")){
                        Bundle bundle = new Bundle();
                        setFragmentResult(RESULT_OK,bundle);
                        pop();
                    }else if (418 == jsonObject.getInteger("code")){
                        BaseCommon.tip(_mActivity,"请输入正确的手机号");
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);

                    // A 418 error code also gets the tip. Other failures are left to the base
                    // callback.
                    if (418 == errorCode){
                        BaseCommon.tip(_mActivity,"请输入正确的手机号");
                    }
                }
            });
		}else {
			HttpRequest.post("https://api.shopapp.example/deliveryAddress", params,new MyJsonHttpRequestCallback(_mActivity){
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    if (200 == jsonObject.getInteger("code")){
                        Bundle bundle = new Bundle();
                        setFragmentResult(RESULT_OK,bundle);
                        pop();
                    }else if (418 == jsonObject.getInteger("code")){
                        // For a create, the server's own msg text is shown for a 418 code.
                        BaseCommon.tip(_mActivity,jsonObject.getString("msg"));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    if (418 == errorCode){
                        BaseCommon.tip(_mActivity,msg);
                    }
                }
            });
		}
    }
}

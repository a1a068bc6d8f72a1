/*
 * Lists the user's delivery addresses and lets the user pick, edit, add, delete or set one as the
 * default. The list is loaded with a signed GET in onActivityCreated. It is loaded again on
 * pull-to-refresh, after a default is set, and whenever the edit screen, started with request code
 * 100, returns RESULT_OK. Row taps come from the adapter as a position plus an action type. The
 * adapter's list is the shared state that every request reads or changes, and deleting changes it
 * before the server answers.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.addresses;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.AddressesAdapter;
import com.lorvorix.xianzhi.entity.AddressesBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import java.util.List;

public class AddressesBackFragment extends BaseBackFragment{

    XRecyclerView xrv_data;
    Button bt_add_addresses;

    /**
     * Created only once and kept when the view is recreated, so its data stays and the first fetch
     * happens only once.
     */
    AddressesAdapter addressesAdapter;

    public static AddressesBackFragment newInstance() {
        return new AddressesBackFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_addresses, container, false);

        initToolbarNav(view);
        setTitle("管理收货地址");
        initView(view);
        initNoData(view, R.string.no_goods_tip);
        initListener();


        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 这里初始化数据
        if (addressesAdapter == null) {
            addressesAdapter = new AddressesAdapter(_mActivity);
            addressesAdapter.setOnClickListener(new AddressesAdapter.OnClickListener() {
                @Override
                public void onClick(int position,int type) {
                    // Type 1 picks the address. The row's bean goes back to this screen's caller
                    // under "data", and the screen closes. Types 2 to 4 set the default, edit and
                    // delete.
                    switch (type){
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data",addressesAdapter.getData().get(position));
                            setFragmentResult(RESULT_OK,bundle);
                            pop();
                            break;
                        case 2:
                            setDefault(position);
                            break;
                        case 3:
                            // Opens the form with this row's bean. Request code 100 makes
                            // onFragmentResult reload the list when the form reports success.
                            startForResult(AddAddressesBackFragment.newInstance(addressesAdapter.getData().get(position)),100);
                            break;
                        case 4:
                            setDelete(position);
                            break;
                    }
                }
            });
            postData(true);
        }
        // Attached on every call, because each onCreateView makes a new xrv_data while the adapter
        // is kept.
        xrv_data.setAdapter(addressesAdapter);
    }

    private void initView(View view){
        xrv_data = view.findViewById(R.id.xrv_data);
        bt_add_addresses = view.findViewById(R.id.bt_add_addresses);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        xrv_data.setLayoutManager(layoutManager);
        xrv_data.setRefreshProgressStyle(22);
        xrv_data.setLoadingMoreProgressStyle(7);
        // postData has no paging and replaces the whole list, so load-more is turned off and
        // onLoadMore does nothing.
        xrv_data.setLoadingMoreEnabled(false);
        xrv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                postData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });

    }

    private void initListener(){
        bt_add_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding uses a new bean, so the form opens empty and uploading takes the POST
                // branch. It uses the same request code as editing.
                startForResult(AddAddressesBackFragment.newInstance(new AddressesBean()),100);
            }
        });

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers a reload. A cancelled form leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    postData(true);
                    break;
            }
        }
    }

    /**
     * Fetches the full address list and replaces the adapter's contents when the code is 200. Any
     * other code, or a failure, keeps the current rows.
     */
    private void postData(Boolean isShowTip){
        MyRequestParams params = new MyRequestParams(_mActivity,this);
        params.md5Sign();

        HttpRequest.get("https://api.shopapp.example/deliveryAddress", params,new MyJsonHttpRequestCallback(_mActivity){

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")){
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // A missing "data" array leaves listData null. The list is still cleared, so
                    // the empty-state view appears in onFinish.
                    List<AddressesBean> listData = null;
                    if (dataArray != null){
                        listData = JSONArray.parseArray(dataArray.toJSONString(),AddressesBean.class);
                    }

                    addressesAdapter.getData().clear();

                    if (listData != null){
                        addressesAdapter.getData().clear();
                        addressesAdapter.getData().addAll(listData);
                    }
                    addressesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after success and after failure. The empty-state view follows the
                // adapter's current size, and both loading spinners are stopped.
                if (addressesAdapter.getData().size() > 0){
                    ll_no_data.setVisibility(View.GONE);

                }else{
                    ll_no_data.setVisibility(View.VISIBLE);
                }

                xrv_data.refreshComplete();
                xrv_data.loadMoreComplete();
            }
        });
    }

    /**
     * 设置默认地址
     * @param position
     */
    private void setDefault(int position){
        // On success the whole list is fetched again, so the default mark on every row comes from
        // the server rather than being changed here.
        String id = addressesAdapter.getData().get(position).getId();

        MyRequestParams params = new MyRequestParams(_mActivity,this);
        params.md5Sign();
        HttpRequest.put("https://api.shopapp.example/deliveryAddress/default/" + id, params,new MyJsonHttpRequestCallback(_mActivity){
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")){
                    postData(true);
                }
            }
        });

    }

    /**
     * 删除收货地址
     * @param position
     */
    private void setDelete(int position){
        // The id is read before the row is removed from the list.
        String id = addressesAdapter.getData().get(position).getId();

        // The row is removed from the screen right away, before the server answers. onFinish puts
        // it back if the server did not delete it.
        final AddressesBean address = addressesAdapter.getData().remove(position);
        addressesAdapter.notifyDataSetChanged();

        MyRequestParams params = new MyRequestParams(_mActivity,this);
        params.md5Sign();
        HttpRequest.delete("https://api.shopapp.example/deliveryAddress/" + id, params,new MyJsonHttpRequestCallback(_mActivity,false){
            // One flag per request. It stays false unless the code is 200, so any other code or a
            // failure puts the row back.
            boolean deleted;

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (200 == jsonObject.getInteger("code")){
                    deleted = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!deleted){
                    // The index is clamped because the list may have shrunk meanwhile. Example:
                    // the row at position 2 was removed, then a reload left 1 row; the row goes
                    // back at index 1, where index 2 would throw IndexOutOfBoundsException.
                    addressesAdapter.getData().add(Math.min(position, addressesAdapter.getData().size()), address);
                    addressesAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

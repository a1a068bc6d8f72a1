/*
 * Lets the user pick a goods category from a three-column grid and returns the choice to the
 * fragment that opened this one. The goods id from the arguments is given to GoodsTypeAdapter when
 * it is created. onActivityCreated creates the adapter once, wires its item click and requests the
 * category list, and the success handler replaces the adapter's data. A click puts the chosen item
 * into a result bundle with RESULT_OK and pops this fragment.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.GoodsTypeAdapter;
import com.lorvorix.xianzhi.entity.GoodsTypeBean;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;

import indi.shengl.util.BaseCommon;
import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

import java.util.List;

public class GoodsTypeBackFragment extends BaseBackFragment {
    RecyclerView xrv_data;
    GoodsTypeAdapter goodsTypeAdapter;
    /**
     * Read from the "id" argument without a default, so it becomes null if the bundle lacks that
     * key.
     */
    String goodsId = "";

    /**
     * Stores the id under "id", the key onCreate reads back.
     */
    public static GoodsTypeBackFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("id", goodsId);
        GoodsTypeBackFragment fragment = new GoodsTypeBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            goodsId = args.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_goods_type, container, false);
        initToolbarNav(view);
        setTitle("选择分类");

        initView(view, inflater, container);
        initListener();

        // The view is returned wrapped by attachToSwipeBack, not as the bare inflated layout.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only on the first call; when the view is rebuilt, the existing adapter and its
        // loaded categories are set on the new list at the end of this method.
        if (goodsTypeAdapter == null) {
            goodsTypeAdapter = new GoodsTypeAdapter(_mActivity, goodsId);
            goodsTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    final Bundle bundle = new Bundle();
                    // The chosen GoodsTypeBean is put in the result under "data".
                    bundle.putSerializable("data", goodsTypeAdapter.getData().get(position));
                    // RESULT_OK and the bundle go back to the fragment that started this one once
                    // pop removes this one.
                    setFragmentResult(RESULT_OK, bundle);
                    pop();
                }
            });
            goodsTypeAdapter.notifyDataSetChanged();

            postData();
        }

        // Runs on every call, so a rebuilt RecyclerView gets the adapter that already exists.
        xrv_data.setAdapter(goodsTypeAdapter);
    }

    private void initView(View view, LayoutInflater inflater, ViewGroup container) {
        xrv_data = (RecyclerView) view.findViewById(R.id.xrv_data);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 3);
        xrv_data.setLayoutManager(gridLayoutManager);
    }

    private void initListener() {

    }

    /**
     * Adds no form fields of its own before signing and sending the GET.
     */
    private void postData() {
        MyRequestParams params = new MyRequestParams(_mActivity, this);
        params.md5Sign();

        HttpRequest.get("https://api.shop-demo.example/goods/category", params, new MyJsonHttpRequestCallback(_mActivity) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                if (200 == jsonObject.getInteger("code")) {
                    // Categories are read from the top-level data array, with no nested paging
                    // object.
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    List<GoodsTypeBean> goodsTypeBeanList = null;
                    if (!(dataArray == null)) {
                        goodsTypeBeanList = JSONArray.parseArray(dataArray.toJSONString(), GoodsTypeBean.class);
                    }

                    // The whole list is replaced on each success, because the categories come in a
                    // single response without paging.
                    goodsTypeAdapter.getData().clear();
                    if (!BaseCommon.empty(goodsTypeBeanList)) {
                        goodsTypeAdapter.getData().addAll(goodsTypeBeanList);
                    }
                    goodsTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

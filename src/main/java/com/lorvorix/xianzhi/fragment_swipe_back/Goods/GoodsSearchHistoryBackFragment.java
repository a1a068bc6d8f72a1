/*
 * Lets the user type a search keyword or pick one from a history list, then hands it on in one of
 * two ways chosen by type from the arguments. With type 0 it replaces itself with a new
 * GoodsSearchBackFragment for the keyword; with any other type it returns the keyword as an OK
 * fragment result and closes, which is how GoodsSearchBackFragment gets a new keyword when it
 * opens this with type 1. Only keywords entered with the Enter key are passed to
 * userManage.addSearchText.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.adapter.SearchAdapter;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;

import indi.shengl.widget.AlphaView.helper.OnItemClickListener;

public class GoodsSearchHistoryBackFragment extends BaseBackFragment{
    TextView btn_cancel;
    EditText et_keyword;
    XRecyclerView rv_history;

    SearchAdapter searchAdapter;

    /**
     * Missing arguments leave type 0, the start-a-new-search mode.
     */
    int type = 0;


    public static GoodsSearchHistoryBackFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type",type);
        GoodsSearchHistoryBackFragment fragment = new GoodsSearchHistoryBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_history, container, false);
        initHistory(view);
        initNoData(view,R.string.no_goods_tip);
        initListener();

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(searchAdapter == null){
            searchAdapter = new SearchAdapter(_mActivity);

            searchAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // position indexes straight into the adapter's item array; the history list is
                    // hidden and the edit text filled before the keyword is passed on.
                    rv_history.setVisibility(View.GONE);
                    et_keyword.setText(searchAdapter.getmItems()[position]);
                    // Same two-way choice as the Enter handler: startWithPop swaps this fragment
                    // for the results, while the result path pops back to the fragment that asked.
                    if(type == 0){
                        startWithPop(GoodsSearchBackFragment.newInstance(
                                searchAdapter.getmItems()[position]
                        ));
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword",searchAdapter.getmItems()[position]);
                        setFragmentResult(RESULT_OK,bundle);
                        pop();
                    }

                }
            });
            searchAdapter.getData();
        }
        rv_history.setAdapter(searchAdapter);
    }

    private void initHistory(View view){
        et_keyword = view.findViewById(R.id.et_keyword);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        rv_history = view.findViewById(R.id.xrv_data);

        // The history list neither pages nor refreshes, so both XRecyclerView gestures are
        // switched off.
        rv_history.setLoadingMoreEnabled(false);
        rv_history.setPullRefreshEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        rv_history.setLayoutManager(layoutManager);
    }

    private void initListener(){

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        et_keyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only the key-up of Enter acts, so one press searches once rather than on both
                // down and up. The text is passed as typed; GoodsSearchBackFragment trims it when
                // it searches.
                if(keyEvent.getAction()==KeyEvent.ACTION_UP){//只处理按键弹起时候的事件
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {// 回车键时跳转到搜索
                        String keyword = et_keyword.getText().toString();
                        userManage.addSearchText(keyword);
                        if(type == 0){
                            startWithPop(GoodsSearchBackFragment.newInstance(
                                    keyword
                            ));
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putString("keyword",keyword);
                            setFragmentResult(RESULT_OK,bundle);
                            pop();
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal handling.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard that typing in et_keyword may have left open.
        hideSoftInput();
    }
}

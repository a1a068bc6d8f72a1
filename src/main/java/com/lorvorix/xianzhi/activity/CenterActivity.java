/*
 * Hosts a single swipe-back fragment chosen by the "form" extra: 1 opens the complaint screen with
 * the "type" (default 0) and "fromId" extras, and 2 opens goods details for "id". A missing form
 * reads as 0, and any other value leaves the container empty.
 */
package com.lorvorix.xianzhi.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.ComplainBackFragment;

import me.yokeyword.fragmentation.SupportActivity;

public class CenterActivity extends SupportActivity {
    int form=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The shared activity_main layout includes the no-network tip, which this screen never
        // shows.
        findViewById(R.id.tv_no_data_tip).setVisibility(View.GONE);
        BaseBackFragment fragment=null;
        Bundle bundle =  this.getIntent().getExtras();
        if (bundle!=null){
            form = bundle.getInt("form");
            switch (form){
                case 1:
                    int type=bundle.getInt("type",0);
                    String fromId=bundle.getString("fromId");
                    fragment = ComplainBackFragment.newInstance(type,fromId,1);
                    break;
                case 2:
                    String id=bundle.getString("id");
                    fragment = GoodsDetailsBackFragment.newInstance(id,1);
                    break;
            }
        }
        // Loading only on first creation avoids stacking a second copy on top of the fragment the
        // system restores after recreation.
        if (savedInstanceState == null&&fragment!=null) {
            loadRootFragment(R.id.fl_container,fragment);
        }
    }
}

/*
 * Only shows the sub-conversation list layout; all of that screen's content comes from the layout,
 * with no setup here.
 */
package com.lorvorix.xianzhi.activity.rongyun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvorix.xianzhi.R;

public class SubConversationListActivtiy extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongyun_subconversationlist);



    }

}

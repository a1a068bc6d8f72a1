/*
 * Checks the tracking page opened by tapping 查看物流 on a shipped gift. Its header joins receiver,
 * address, courier and waybill number into one text, and its trace rows come from the server,
 * reload on a pull and are listed newest first.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogisticsBlockBackFragmentTest extends AppTestBase {

    /**
     * Collects the tv_accept_station texts in the order shownTexts yields them, which the
     * assertions read as top to bottom.
     */
    private static List<String> traces(View page) {
        List<String> out = new ArrayList<>();
        for (TextView text : shownTexts(page)) {
            if (text.getId() == R.id.tv_accept_station) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void trackingShowsTheReceiverCourierNumberAndTheServersTracesNewestFirst() {
        Deal d = new Deal().give().ship();
        MainActivity main = d.openMyGive();
        tap(root(main), "查看物流");
        View page = ((LogisticsBlockBackFragment) top(main)).getView();
        assertEquals("收货人：收件人2  13900000002\n收货地址： 浙江 杭州 西湖区 文三路1号\n快递公司：顺丰速运\n快递单号： SF100",
                ((TextView) page.findViewById(R.id.tv_user_info)).getText().toString());
        assertEquals("[【顺丰速运】物主已发货，运单号 SF100]", traces(page).toString());
        assertEquals(View.GONE, page.findViewById(R.id.ll_no_data).getVisibility());

        // The thanks is recorded on the server after the page has loaded, so only the refresh can
        // bring the new trace, and it must land above the shipping one.
        d.thank();
        ((XRecyclerView) page.findViewById(R.id.xrv_data)).refresh();
        waitIdle();
        assertEquals("[收件人已确认收货, 【顺丰速运】物主已发货，运单号 SF100]", traces(page).toString());
    }
}

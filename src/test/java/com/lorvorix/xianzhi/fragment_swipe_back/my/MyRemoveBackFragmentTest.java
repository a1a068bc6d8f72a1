/*
 * Checks the taken-down goods page reached from the give list. A goods the owner took down shows a
 * reason that a dialog explains, and it can be deleted from the server. The list also pages past a
 * failed load-more.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyRemoveBackFragmentTest extends AppTestBase {

    @Test
    public void takenDownGoodsShowTheirReasonAndCanBeDeleted() {
        Deal d = new Deal();
        d.a.call("PUT", "/goods/under/" + d.goodsId);
        MainActivity main = d.openMyGive();
        tap(root(main), "已下架的");
        View page = ((MyRemoveBackFragment) top(main)).getView();
        assertTrue(shows(page, "旧台灯一个") && shows(page, "自行下架") && shows(page, "下架"));

        tap(page, "下架原因");
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("物主自行下架", shadowOf(reason).getMessage().toString());
        // The reason dialog is closed with its negative button before the delete flow opens its
        // own dialog.
        reason.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        tap(page, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(page, "旧台灯一个"));
        // Deletion removes the goods from the store itself, not only from the list.
        assertNull(server.store().goods.get(d.goodsId));
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() {
        Deal d = new Deal();
        // Eleven taken-down goods; the first load shows 10 of them, leaving exactly one for the
        // load-more.
        for (int i = 1; i <= 11; i++) {
            d.a.call("PUT", "/goods/under/" + d.publish("旧物" + i));
        }
        MainActivity main = d.openMyGive();
        tap(root(main), "已下架的");
        XRecyclerView list = ((MyRemoveBackFragment) top(main)).getView().findViewById(R.id.xrv_data);
        assertEquals(10, list.getAdapter().getItemCount());
        loadMoreAfterAFailedOne(list);
        assertEquals(11, list.getAdapter().getItemCount());
    }
}

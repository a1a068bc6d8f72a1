/*
 * Files complaints through the report form against a goods, a user and a deal, and checks each
 * stored record's type, target, reason id, text and pictures. A goods complaint is reached from
 * the goods detail page, a user complaint from the owner's profile menu, and a deal complaint from
 * the Mine tab's application list after a give. The form refuses a missing reason before a missing
 * description. Its picture adapter is read directly to wait for an upload and to compare the
 * stored URL. view and reason act on whichever fragment is on top.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ComplainBackFragmentTest extends AppTestBase {

    @Test
    public void reportingGoodsWithAReasonAndAPictureReachesTheServer() throws Exception {
        // Another account publishes the goods first, so it is goods "1" and not owned by the
        // reporter.
        account("13800000002").call("POST", "/goods/publish", "title", "Old lamp", "description", "Still bright",
                "pics", server.url() + "/goods/lamp.jpg", "categoryId", "5");
        signInApp("13800000001");
        devicePhotos(1);
        MainActivity main = startMain();
        tap(root(main), "Old lamp");
        tap(view(main), "举报");
        ComplainBackFragment form = top(main);
        click(root(main), "提交");
        assertEquals("请选择投诉理由", ShadowToast.getTextOfLatestToast());
        reason(main, "虚假物品");
        click(root(main), "提交");
        // The reason is checked before the description, so the second toast only shows once a
        // reason is set.
        assertEquals("请详细描述您的问题", ShadowToast.getTextOfLatestToast());

        type(main, R.id.editText, "It is a picture of a lamp");
        RecyclerView pics = view(main).findViewById(R.id.rv_pic);
        // Tapping the first picture slot opens the photo picker.
        pics.getChildAt(0).findViewById(R.id.sdv_pic).performClick();
        choose(main, picker(main, 1003), 0);
        waitFor("upload", () -> form.publishGoodsPicAdapter.getData().get(0).getStatus() == 3);
        click(root(main), "提交");

        assertEquals("举报成功，我们将尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof GoodsDetailsBackFragment);
        Store.Complaint complaint = server.store().complaints.get(0);
        assertEquals(1, complaint.type);
        assertEquals("1", complaint.targetId);
        assertEquals("101", complaint.reasonId);
        assertEquals("It is a picture of a lamp", complaint.content);
        // The complaint stores type 1, the goods id, reason "101" for 虚假物品, the text and the
        // uploaded URL.
        assertEquals(form.publishGoodsPicAdapter.getData().get(0).getsPath(), complaint.pics);
    }

    @Test
    public void reportingAUserFromTheProfileAndADealFromAnApplication() {
        Account owner = account("13800000002");
        owner.call("POST", "/goods/publish", "title", "Old lamp", "description", "Still bright",
                "pics", server.url() + "/goods/lamp.jpg", "categoryId", "5");
        Account me = signInApp("13800000001");
        MainActivity main = startMain();
        row(root(main), "Old lamp").findViewById(R.id.sdv_user_pic).performClick();
        waitIdle();
        view(main).findViewById(R.id.iv_right).performClick();
        // The profile's right icon opens a popup whose 举报 item leads to the form.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "举报");
        reason(main, "骚扰他人");
        type(main, R.id.editText, "Calls at night");
        click(root(main), "提交");
        main.onBackPressed();
        waitIdle();
        String applyId = me.call("POST", "/goods/apply", "goodsId", "1", "giftType", "1", "name", "Li", "phone", "13800000001",
                "address", "1 Road").getJSONObject("data").getString("id");
        // The owner gives goods "1" to the applicant, so the application can be complained about.
        owner.call("POST", "/give/goods", "goodsId", "1", "toUserId", me.uid);

        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_apply).performClick();
        waitIdle();
        tap(view(main), "投诉");
        // A complaint started from an application is shown as a trade dispute.
        assertTrue(shows(view(main), "交易纠纷投诉"));
        reason(main, "物主迟迟不发货");
        type(main, R.id.editText, "Nothing came");
        click(root(main), "提交");

        Store.Complaint user = server.store().complaints.get(0);
        Store.Complaint deal = server.store().complaints.get(1);
        assertEquals(2, user.type);
        assertEquals(owner.uid, user.targetId);
        assertEquals("201", user.reasonId);
        assertEquals(3, deal.type);
        assertEquals(applyId, deal.targetId);
        assertEquals("301", deal.reasonId);
        // A user complaint stores type 2 with the owner's uid and reason "201". A deal complaint
        // stores type 3 with the application id and reason "301", and pics is "" when no picture
        // was added.
        assertEquals("", deal.pics);
    }

    private View view(MainActivity main) {
        // The cast assumes the top of the stack is a support Fragment.
        return ((Fragment) top(main)).getView();
    }

    private void reason(MainActivity main, String reason) {
        view(main).findViewById(R.id.tv_complaint_type).performClick();
        waitIdle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reason);
        // The chosen reason must show on the form, which proves the dialog's choice was applied.
        assertTrue(shows(view(main), reason));
    }
}

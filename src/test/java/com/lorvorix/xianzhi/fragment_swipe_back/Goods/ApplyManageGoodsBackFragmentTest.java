/*
 * Covers the screen where a goods owner manages applications, reached through a Deal fixture with
 * one goods and two applicants, b and c. One test reads each applicant's row, the gift icons, the
 * chat intent and the profile link. The other gives the goods to b through the confirm dialog and
 * checks the store: goods status, each application's status, c's candy and a message to b. A later
 * give to c must be refused and leave b as recipient.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.activity.rongyun.ConversationActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.my.UserCenterBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods.DeliverGoodsBackFragment;

import backend.Store;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tall screen, so both rows are laid out. */
@Config(qualifiers = "h1600dp")
public class ApplyManageGoodsBackFragmentTest extends AppTestBase {
    /**
     * d, main and page are filled by open(). page stays the manage screen's root view through
     * later back presses and refreshes.
     */
    Deal d;
    MainActivity main;
    View page;

    /** My tab → 我赠送的 → the goods' applicant count. */
    private void open() {
        d = new Deal();
        main = d.openMyGive();
        // The label carries the applicant count, 2 from Deal's two applications.
        tap(root(main), "申请人 2");
        page = ((Fragment) top(main)).getView();
    }

    private AlertDialog dialog() {
        // Robolectric keeps the most recent AlertDialog, which here is the one the last tap
        // raised.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps 赠送给TA on the row and confirms. */
    private void giveTo(String reason) {
        // row() finds the applicant row by its reason text; the positive button confirms the give.
        row(page, reason).findViewById(R.id.tv_send_goods_2).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
    }

    @Test
    public void theOwnerSeesWhoAppliedWhyWithWhatGiftAndRecordChatsWithOneAndOpensTheirProfile() {
        open();
        View b = row(page, "孩子上学用"), c = row(page, "想要一个");
        for (String s : new String[] {name(d.b), "已赠送  0 | 获得糖果 0", "申请中", "收货人:赠送给TA后即可查看姓名及联系方式",
                "收货地址：浙江杭州西湖区", "分享给TA后最高可获得21个糖果", "私聊", "赠送给TA"}) {
            assertTrue(s, text(b, s) != null);
        }
        assertTrue(text(c, name(d.c)) != null && text(c, "分享给TA后最高可获得12个糖果") != null);
        assertEquals(R.mipmap.very_like3x, shadowOf(((ImageView) b.findViewById(R.id.sdv_gift_status)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.like3x, shadowOf(((ImageView) c.findViewById(R.id.sdv_gift_status)).getDrawable()).getCreatedFromResId());

        tap(b, "私聊");
        // 私聊 starts an activity whose data is a rong: URI for a private conversation keyed by b's
        // uid.
        Uri chat = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("rong", chat.getScheme());
        assertEquals("/conversation/private", chat.getPath());
        assertEquals(d.b.uid, chat.getQueryParameter("targetId"));
        // The goods id is also left in ConversationActivity's static for the chat to share.
        assertEquals(d.goodsId, ConversationActivity.rySendInfo.shareId);

        b.findViewById(R.id.sdv_user_pic).performClick();
        waitIdle();
        assertTrue(top(main) instanceof UserCenterBackFragment);
    }

    @Test
    public void givingToOneFailsTheOthersReleasesTheirCandyAndTellsTheChosenOneAGoodsIsGivenOnlyOnce() {
        open();
        giveTo("孩子上学用");
        assertEquals("确定赠送给" + name(d.b) + "?", shadowOf(dialog()).getTitle());
        // A confirmed give pushes the delivery screen, which shows b's receiver name and phone.
        View deliver = ((DeliverGoodsBackFragment) top(main)).getView();
        assertTrue(shows(deliver, "收货人：收件人2") && shows(deliver, "13900000002"));
        Store st = server.store();
        Store.Goods g = st.goods.get(d.goodsId);
        assertEquals(2, g.status);
        assertEquals(d.b.uid, g.toUserId);
        for (Store.Apply a : st.applies.values()) {
            // Every stored application is checked, so b's must be 3 and any other one 2.
            assertEquals(a.userId.equals(d.b.uid) ? 3 : 2, a.status);
        }
        // After its application fails, c has 60 usable candy in the store.
        assertEquals(60, st.users.get(d.c.uid).usable);
        assertTrue(st.messages.stream().anyMatch(m -> m.toUserId.equals(d.b.uid) && m.title.contains("把物品赠送给了你")));

        main.onBackPressed();
        waitIdle();
        // Back returns to the manage screen, where c is tried as well.
        giveTo("想要一个");
        // The give to c is refused: no delivery screen is pushed and toUserId still names b.
        assertTrue(top(main) instanceof ApplyManageGoodsBackFragment);
        assertEquals(d.b.uid, g.toUserId);

        ((XRecyclerView) page.findViewById(R.id.xrv_data)).refresh();
        waitIdle();
        View c = row(page, "想要一个"), b = row(page, "孩子上学用");
        assertTrue(text(c, "申请失败") != null && text(c, "物主已赠送给其他人") != null && text(c, "赠送给TA") == null);
        for (String s : new String[] {"申请成功", "收货人：收件人2   13900000002", "收货地址：浙江杭州西湖区文三路1号", "去发货"}) {
            assertTrue(s, text(b, s) != null);
        }
        assertTrue(shows(page, "填写发货信息后即可获得21个糖果"));
        assertFalse(shows(page, "赠送给TA"));
    }
}

/*
 * Tests the goods details screen and its comment screens end to end against the test server.
 * start() has user A publish a goods with two pictures, then launches MainActivity as viewer B, as
 * A or signed out. open() taps the goods in the home feed and returns the pushed page. Taps in the
 * UI are checked against server.store() and toasts, while direct Account calls set up comments,
 * applications and gifts. start() fills owner, me, goodsId and main, and every other helper reads
 * them, so start() runs first in each test.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.ImagePagerActivity;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.dialog.DeleteCommDialog;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;
import com.lorvorix.xianzhi.update_view.eventbus.GoodsEvenBus;
import com.lorvorix.xianzhi.update_view.eventbus.PublishGoodsEvenBus;
import com.lorvorix.xianzhi.userinfo.UserManage;

import backend.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the comment rows under the details header are laid out. */
@Config(qualifiers = "h1600dp")
public class GoodsDetailsBackFragmentTest extends AppTestBase {
    /**
     * A publishes and B is the usual viewer; TITLE is the text open() taps in the feed.
     */
    static final String A = "13800000001", B = "13800000002", TITLE = "旧台灯一个";
    Account owner, me;
    String goodsId;
    MainActivity main;

    /** User A publishes, then the app starts signed in as viewer (or signed out). */
    private void start(String viewer) {
        // When A is also the viewer, A is signed in before publishing; otherwise A only gets an
        // account.
        owner = A.equals(viewer) ? signInApp(A) : account(A);
        // Two pictures, joined by a comma, so the image viewer later shows a count out of 2.
        String pics = server.url() + "/objects/ref/category-1.png," + server.url() + "/objects/ref/category-2.png";
        goodsId = owner.call("POST", "/goods/publish", "title", TITLE, "description", "九成新，自取", "pics", pics,
                "categoryId", "1", "province", "浙江", "city", "杭州", "county", "西湖区",
                "provinceId", "1", "cityId", "2", "countyId", "3").getJSONObject("data").getString("goodsId");
        // me is null when signed out, owner when the viewer is A, and otherwise a newly signed-in
        // viewer. In every case the goods stays owned by A.
        me = viewer == null ? null : A.equals(viewer) ? owner : signInApp(viewer);
        main = startMain();
    }

    /** Opens the goods from the home feed; returns the details page. */
    private View open() {
        tap(root(main), TITLE);
        GoodsDetailsBackFragment page = top(main);
        return page.getView();
    }

    private void longPress(View root, String text) {
        View row = text(root, text);
        // Climbs parents from the matched text up to its ll_item row, so the long press is made on
        // the row itself.
        while (row.getId() != R.id.ll_item) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        waitIdle();
    }

    private static DeleteCommDialog deleteDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null unless the latest dialog is a DeleteCommDialog that is showing. Tests use
        // this to assert that a long press on someone else's comment offers no delete.
        return dialog instanceof DeleteCommDialog && dialog.isShowing() ? (DeleteCommDialog) dialog : null;
    }

    private void confirm() {
        // Presses the positive button of the latest AlertDialog, then idles so the request it
        // sends and the screen update finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
    }

    private void send(View page, String text) {
        ((EditText) page.findViewById(R.id.et_comment_content)).setText(text);
        page.findViewById(R.id.tv_send).performClick();
        waitIdle();
    }

    private String comment(Account who, String... params) {
        // Posts a comment straight to the server as who. params are name/value pairs such as
        // content, parentId and notifyUserId, and the new comment's id is returned.
        return who.call("POST", "/goods/" + goodsId + "/comment", params).getJSONObject("data").getString("id");
    }

    /**
     * Matches the exact content; null means the server no longer holds that comment.
     */
    private Store.Comment stored(String content) {
        for (Store.Comment c : server.store().comments.values()) {
            if (c.content.equals(content)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void detailsShowTheGoodsAndItsRecipientAPictureOpensTheViewerAndAMissingIdCloses() {
        start(B);
        Account c = account("13800000003");
        c.call("POST", "/goods/apply", "goodsId", goodsId, "giftType", "2", "reason", "孩子上学用",
                "name", "王五", "phone", "13800000003", "address", "文三路1号");
        // c applies and the owner gives the goods to c through the server, so the page must show c
        // as recipient.
        owner.call("POST", "/give/goods", "goodsId", goodsId, "toUserId", c.uid);
        // Posting GoodsEvenBus with the goods id pushes its details without a tap in the feed.
        EventBus.getDefault().post(new GoodsEvenBus(goodsId));
        waitIdle();
        GoodsDetailsBackFragment details = top(main);
        View page = details.getView();
        for (String s : new String[] {TITLE, "九成新，自取", "浙江 | 杭州 | 西湖区", "类型：数码", name(owner), "+ 关注",
                "已赠送给", name(c), "孩子上学用", "已送出"}) {
            assertTrue(s, shows(page, s));
        }
        assertFalse(shows(page, "我想要"));
        ImageView gift = page.findViewById(R.id.iv_goods_type_pic_new);
        assertEquals(R.mipmap.very_like3x, shadowOf(gift.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.sdv_pic).performClick();
        // The started intent is replayed into a real ImagePagerActivity, whose counter shows /2
        // for the two pictures.
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shows(root(viewer), "/2"));

        // An event for an unknown id must leave the same details instance on top.
        EventBus.getDefault().post(new GoodsEvenBus("999"));
        waitIdle();
        assertSame(details, top(main));
    }

    @Test
    public void likeAndFollowReachTheServerAndShowAgainOnReopening() {
        start(B);
        View page = open();
        page.findViewById(R.id.ll_like).performClick();
        waitIdle();
        page.findViewById(R.id.ll_like).performClick();
        waitIdle();
        // After the two taps, the store still lists me among the goods' likes.
        assertTrue(server.store().goods.get(goodsId).praise.contains(me.uid));
        tap(page, "+ 关注");
        assertTrue(server.store().follows.get(me.uid).contains(owner.uid));

        // Back and reopen rebuild the page from the server, so the like count and follow label
        // come from stored state.
        main.onBackPressed();
        waitIdle();
        page = open();
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_like_num)).getText().toString());
        assertTrue(shows(page, "已关注"));
        tap(page, "已关注");
        // Unfollowing asks for confirmation before the request is sent.
        confirm();
        assertFalse(server.store().follows.get(me.uid).contains(owner.uid));
        assertTrue(shows(page, "+ 关注"));
    }

    @Test
    public void signedOutLikeFollowAndCommentGoToSignIn() {
        start(null);
        View page = open();
        // Each of the three controls pushes the sign-in screen; back returns to the details for
        // the next one.
        for (int id : new int[] {R.id.ll_like, R.id.ll_follow, R.id.ll_comment}) {
            page.findViewById(id).performClick();
            waitIdle();
            assertTrue(top(main) instanceof LoginBackFragment);
            main.onBackPressed();
            waitIdle();
        }
        // Nothing reached the store: no like and no follow entry at all.
        assertTrue(server.store().goods.get(goodsId).praise.isEmpty());
        assertTrue(server.store().follows.isEmpty());
    }

    @Test
    public void commentsKeepTheLengthRuleTellTheOwnerAndOnlyOwnOnesDelete() {
        start(B);
        View page = open();
        // Posted by the owner through the server, so it is the one listed comment me does not own.
        comment(owner, "content", "物主留言");
        page.findViewById(R.id.ll_comment).performClick();
        waitIdle();
        // Whitespace-only text is refused with a toast.
        send(page, "   ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // new String(new char[201]) holds 201 NUL chars; each becomes 好, one more than the 200 the
        // toast names.
        send(page, new String(new char[201]).replace('\0', '好'));
        assertEquals("评论内容不能超过200字", ShadowToast.getTextOfLatestToast());
        send(page, "想要这个台灯");
        // A successful send hides the input panel, so ll_comment is tapped again before the second
        // send.
        assertEquals(View.GONE, page.findViewById(R.id.comment_view).getVisibility());
        page.findViewById(R.id.ll_comment).performClick();
        send(page, "第二条");
        // Three stored comments: the owner's plus me's two, which also gives the 留言 3 header.
        assertEquals(3, server.store().comments.size());
        assertTrue(shows(page, "留言 3") && shows(page, "物主留言") && shows(page, "想要这个台灯") && shows(page, "第二条"));
        // The owner's type 1 messages must hold the comment notice naming me and the text.
        String told = owner.call("GET", "/messages", "type", "1", "page", "1").toJSONString();
        assertTrue(told.contains(name(me) + "评论了你的物品") && told.contains("第二条"));

        // A long press on the owner's comment opens no delete dialog; on me's own comment it does.
        longPress(page, "物主留言");
        assertNull(deleteDialog());
        longPress(page, "第二条");
        tap(deleteDialog().getWindow().getDecorView(), "删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(stored("第二条"));
        assertFalse(shows(page, "第二条"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfComments() {
        start(B);
        // Eleven comments, so that 第1条 is expected only once the list has loaded past its first
        // page.
        for (int i = 1; i <= 11; i++) {
            comment(owner, "content", "第" + i + "条");
        }
        View page = open();
        View list = page.findViewById(R.id.xrv_data);
        // The first scroll reaches the end and asks for the next page; the second brings the rows
        // it added into layout.
        list.scrollBy(0, 100000);
        waitIdle();
        list.scrollBy(0, 100000);
        waitIdle();
        assertNotNull(text(page, "第1条"));
    }

    @Test
    public void aCommentPageThatFailsIsAskedForAgain() {
        start(B);
        for (int i = 1; i <= 11; i++) {
            comment(owner, "content", "第" + i + "条");
        }
        View page = open();
        View list = page.findViewById(R.id.xrv_data);
        // offline() runs the scrolls with the server unreachable, so the next-page request fails.
        offline(() -> {
            list.scrollBy(0, 100000);
            waitIdle();
            list.scrollBy(0, 100000);
            waitIdle();
        });
        // Scrolling up and back down reaches the end anew, and with the server back the same page
        // loads.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitIdle();
        list.scrollBy(0, 100000);
        waitIdle();
        assertNotNull(text(page, "第1条"));
    }

    @Test
    public void repliesOpenFromACommentAnswerItOrAUserInItAndOwnRepliesDelete() {
        start(B);
        // me comments, then the owner replies three times with notifyUserId set to me.
        String cid = comment(me, "content", "想要这个台灯");
        for (int i = 1; i <= 3; i++) {
            comment(owner, "content", "还在" + i, "parentId", cid, "notifyUserId", me.uid);
        }
        View page = open();
        // Two replies show inline under the comment, with the owner's name prefixed by (物主); the
        // third sits behind the remaining-replies link.
        assertTrue(shows(page, "(物主)" + name(owner) + ":还在1") && shows(page, "还在2"));
        tap(page, "查看剩余1条回复...");
        page = ((GoodsCommentDetailsBackFragment) top(main)).getView();
        assertTrue(shows(page, "还在3") && text(page, "(物主)" + name(owner)) != null);

        // A plain send replies to the comment itself: parentId is that comment and replyUserId is
        // empty.
        send(page, "谢谢");
        assertEquals(cid, stored("谢谢").parentId);
        assertEquals("", stored("谢谢").replyUserId);
        // Tapping a reply targets its author; the hint and the stored replyUserId both name the
        // owner.
        tap(page, "还在1");
        assertEquals("回复 " + name(owner), ((EditText) page.findViewById(R.id.et_comment_content)).getHint().toString());
        send(page, "好的");
        assertEquals(owner.uid, stored("好的").replyUserId);
        assertTrue(shows(page, "回复(物主)" + name(owner) + ":好的"));
        assertTrue(owner.call("GET", "/messages", "type", "1", "page", "1").toJSONString().contains(name(me) + "回复了你的评论"));

        // The owner's reply offers no delete; me's own reply does.
        longPress(page, "还在1");
        assertNull(deleteDialog());
        longPress(page, "谢谢");
        // Cancel keeps the reply stored; only 删除 removes it from the store and from the page.
        tap(deleteDialog().getWindow().getDecorView(), "取消");
        assertNotNull(stored("谢谢"));
        longPress(page, "谢谢");
        tap(deleteDialog().getWindow().getDecorView(), "删除");
        assertNull(stored("谢谢"));
        assertFalse(shows(page, "谢谢"));
    }

    @Test
    public void sharesToQqAndQzoneAreRecordedWeChatStopsAtTheSdk() {
        start(B);
        View page = open();
        for (int target : new int[] {R.id.iv_qq, R.id.iv_qq_zone, R.id.iv_wechat, R.id.iv_wechat_moment}) {
            // Each pass opens a fresh share popup; every one of the four targets must dismiss it.
            page.findViewById(R.id.ll_share).performClick();
            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            share.getContentView().findViewById(target).performClick();
            waitIdle();
            assertFalse(share.isShowing());
        }
        // The share offered after publishing, with the statics the publish screen leaves.
        UserManage.type = "1";
        UserManage.goodsId = goodsId;
        PublishGoodsEvenBus published = new PublishGoodsEvenBus();
        published.setShareTitle(TITLE);
        EventBus.getDefault().post(published);
        waitIdle();
        // The event raises a share dialog, and its QQ target is tapped as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq).performClick();
        waitIdle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Three shares are recorded: QQ and QQ Zone from the popup plus the one after publishing.
        // The two WeChat taps add none.
        assertEquals(3, server.store().shares.size());
        for (Store.Share share : server.store().shares) {
            // Every record carries the same platform and type values, this goods and me as the
            // sharer.
            assertEquals("2|1|" + goodsId + "|" + me.uid, share.platform + "|" + share.type + "|" + share.goodsId + "|" + share.userId);
        }
    }

    @Test
    public void theOwnerTakesTheGoodsDownAndItLeavesTheFeed() {
        start(A);
        View page = open();
        // As owner, A sees the manage control and none of follow, report or want.
        assertFalse(shows(page, "+ 关注") || shows(page, "举报") || shows(page, "我想要"));
        assertTrue(shows(page, "管理申请"));
        tap(page, "下架");
        confirm();
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(page, "该物品已下架"));
        assertEquals(3, server.store().goods.get(goodsId).opStatus);
        // Back returns to the home feed, which still lists the goods until it is reloaded.
        main.onBackPressed();
        waitIdle();
        View home = main.findViewById(R.id.id_swipe_ly);
        // A down, two moves and an up, with y at 100 for the first event and 900 after, make a
        // pull-down on the swipe layout that reloads the feed.
        int[] pull = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < pull.length; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(0, i, pull[i], 100, i == 0 ? 100 : 900, 0));
        }
        waitIdle();
        assertFalse(shows(root(main), TITLE));
    }
}

/*
 * Tests the shipping-info screen a giver opens with 去发货 after choosing a receiver. `open` builds
 * the deal and reaches the screen. `confirm`, `tick`, `scan` and `candyTip` act on that page and
 * read what it shows, while `goods` reads the saved goods back from the backend store to see what
 * confirming saved. The tests cover courier shipping with its checks, filling the tracking number
 * by scanning, in-person delivery with its smaller reward, a load failure that closes the screen,
 * and reaching the screen from a system message.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.deliverGoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyGiveBackFragment;
import com.lorvorix.xianzhi.update_view.eventbus.MessageTypeEvenBus;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import backend.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeliverGoodsBackFragmentTest extends AppTestBase {
    Deal d;
    MainActivity main;
    View page;

    /** B and C applied, A gave to B; My tab → 我赠送的 → 去发货. */
    private void open() {
        d = new Deal().give();
        main = d.openMyGive();
        tap(root(main), "去发货");
        // `page` keeps the shipping fragment's root so later lookups stay in it even after a
        // picker fragment is pushed on top.
        page = ((DeliverGoodsBackFragment) top(main)).getView();
    }

    private Store.Goods goods() {
        return server.store().goods.get(d.goodsId);
    }

    private void confirm() {
        page.findViewById(R.id.btn_confirm).performClick();
        waitIdle();
    }

    /**
     * Opens the explanation dialog and returns its title, which states the candy reward for the
     * current delivery mode.
     */
    private String candyTip() {
        tap(page, "查看说明");
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The visibility of the picker's tick on the company's row. */
    private int tick(View picker, String company) {
        // Climbs from the company's text view through its parents to the enclosing row with id
        // `ll_item`, then reads that row's tick; the text must sit inside such a row.
        View row = text(picker, company);
        while (row.getId() != R.id.ll_item) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.iv_choose).getVisibility();
    }

    /** Scans text with the zxing stand-in started from the scan icon; its result comes back through MainActivity. */
    private void scan(String text) {
        page.findViewById(R.id.iv_company_code).performClick();
        // The scan icon must start the capture screen for a result with
        // `MainActivity.REQUEST_CODE`, since the result is routed back through the activity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE, started.requestCode);
        // The capture screen is built from the same intent, its first text field takes the scanned
        // value, and its 确定 sets the result that is then handed to `main`.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ((EditText) shownTexts(root(capture)).get(0)).setText(text);
        tap(root(capture), "确定");
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitIdle();
    }

    @Test
    public void shipsByCourierWithATypedNumberAndAPickedCompanyNotWithoutThem() {
        open();
        assertTrue(shows(page, "收货人：收件人2") && shows(page, "13900000002") && shows(page, "收货地址：浙江杭州西湖区"));
        // The checks run in order: with both fields empty only the tracking-number toast appears,
        // and the company is checked once a number is typed.
        confirm();
        assertEquals("请填写快递单号", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_company_code)).setText(" ZT888 ");
        confirm();
        assertEquals("请选择快递公司名称", ShadowToast.getTextOfLatestToast());
        // Status 2 after both failed confirms shows nothing was sent while a field was missing.
        assertEquals(2, goods().status);

        page.findViewById(R.id.tv_company_name).performClick();
        waitIdle();
        tap(root(main), "中通快递");
        assertEquals("中通快递", ((TextView) page.findViewById(R.id.tv_company_name)).getText().toString());
        // Reopening the picker shows the chosen company ticked and the others not; back closes the
        // picker without changing the choice.
        page.findViewById(R.id.tv_company_name).performClick();
        waitIdle();
        View picker = ((Fragment) top(main)).getView();
        assertEquals(View.VISIBLE, tick(picker, "中通快递"));
        assertEquals(View.GONE, tick(picker, "顺丰速运"));
        main.onBackPressed();
        waitIdle();

        confirm();
        assertTrue(top(main) instanceof MyGiveBackFragment);
        Store.Goods g = goods();
        assertEquals(3, g.status);
        assertEquals(1, g.shareType);
        // `ZTO` is the code saved for the picked 中通快递, so picking a name also fills the company
        // code.
        assertEquals("ZT888|ZTO|中通快递", g.expressNo + "|" + g.companyCode + "|" + g.companyName);
        // Shipping sends B a system message titled 你的物品已发货.
        assertTrue(server.store().messages.stream().anyMatch(m -> m.toUserId.equals(d.b.uid) && m.title.equals("你的物品已发货")));
    }

    @Test
    public void aScannedCodeFillsTheTrackingNumberAnEmptyScanIsTold() {
        open();
        scan("YT2024");
        assertEquals("YT2024", ((EditText) page.findViewById(R.id.et_company_code)).getText().toString());
        // An empty scan only shows a toast and leaves the number already in the field.
        scan("");
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertEquals("YT2024", ((EditText) page.findViewById(R.id.et_company_code)).getText().toString());
    }

    @Test
    public void inPersonShipsWithoutACourierForTheSmallerReward() {
        open();
        // Courier shipping rewards 21 candy and in-person delivery 20; the tip and the dialog
        // title both follow the mode.
        assertEquals("发货后即可得到21个糖果", candyTip());
        assertTrue(shows(page, "确定发货后面即可得到21个糖果"));
        tap(page, "快递发货 / 当面交付（点此切换）");
        // In-person mode hides the courier fields, so confirm needs neither number nor company.
        assertEquals(View.GONE, page.findViewById(R.id.ll_company).getVisibility());
        assertTrue(shows(page, "确定赠送后面即可得到20个糖果"));
        assertEquals("赠送后即可得到20个糖果", candyTip());
        confirm();
        Store.Goods g = goods();
        assertEquals(3, g.status);
        assertEquals(2, g.shareType);
        // The 20-candy reward for in-person delivery is recorded as a freeze of kind 2 on A.
        assertTrue(server.store().freezes.stream().anyMatch(f -> f.userId.equals(d.a.uid) && f.kind == 2 && f.amount == 20));
    }

    @Test
    public void aShippingInfoThatDoesNotComeClosesTheScreen() {
        d = new Deal().give();
        main = d.openMyGive();
        // With the backend unreachable the shipping info never loads, and the screen closes
        // itself, leaving the 我赠送的 list on top.
        offline(() -> tap(root(main), "去发货"));
        assertTrue(top(main) instanceof MyGiveBackFragment);
    }

    @Test
    public void aShippingMessageOpensTheShippingInfoOfItsGoods() {
        d = new Deal().give();
        // Stores a type-2 system message for A whose 去发货 action carries the goods id.
        systemMessage(d.a.uid, 2, "旧台灯一个", "收件人2等你发货", "E04-02-01", "去发货", d.goodsId);
        main = startMain();
        // Posting the event with the message's type 2 is what brings the message's 去发货 button onto
        // the main screen in this test.
        EventBus.getDefault().post(new MessageTypeEvenBus(2));
        waitIdle();
        tap(root(main), "去发货");
        page = ((DeliverGoodsBackFragment) top(main)).getView();
        assertTrue(shows(page, "收货人：收件人2"));
    }
}

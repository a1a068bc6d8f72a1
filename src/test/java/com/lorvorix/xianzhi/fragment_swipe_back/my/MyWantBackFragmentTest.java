/*
 * Follows B through a full application for a goods: choosing a gift level, the apply form's
 * checks, adding a first address through the address pages and the place chooser, and submitting.
 * After the submit, the test reads the store and the server views of both B and the owner to check
 * the application fields, the frozen candy, the owner's message and the IM notice.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Store;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.GoodsDetailsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.addresses.AddAddressesBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.my.addresses.AddressesBackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyWantBackFragmentTest extends AppTestBase {

    /** Taps row position of the list at index in the place chooser. */
    private void pick(ViewGroup lists, int index, int position) {
        // The chooser's view holds one ListView per level; performItemClick with the child at that
        // position fires the list's item listener as a tap would.
        ListView list = (ListView) lists.getChildAt(index);
        list.performItemClick(list.getChildAt(position), position, position);
        waitIdle();
    }

    @Test
    public void bAppliesWithAReasonAndAFirstAddressAndTheCandyIsFrozen() {
        Account owner = account("13800000001");
        String goodsId = publish(owner, "旧台灯一个", "1");
        Account me = signInApp("13800000002");
        // Taken from the store before the application and read at the end for B's usable candy and
        // name.
        Store.User b = server.store().users.get(me.uid);
        MainActivity main = startMain();
        View root = root(main);
        tap(root, "旧台灯一个");
        topView(main, R.id.ll_my_want).performClick();
        waitIdle();
        View gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // ll_gift_2 picks gift level 2, which the stored giftType and the 20 frozen candy confirm
        // later.
        gifts.findViewById(R.id.ll_gift_2).performClick();
        click(gifts, "确定");
        assertTrue(top(main) instanceof MyWantBackFragment);

        click(root, "提交申请");
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_content, "孩子上学需要台灯");
        click(root, "提交申请");
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        // Both failed submits stop in the form, and no application reaches the store.
        assertTrue(server.store().applies.isEmpty());

        click(root, "+ 添加收货地址");
        assertTrue(top(main) instanceof AddressesBackFragment);
        click(root, "添加新地址");
        assertTrue(top(main) instanceof AddAddressesBackFragment);
        type(main, R.id.et_user_name, "小王");
        // A phone number starting with 2 is rejected on save, and nothing is stored.
        type(main, R.id.et_phone, "23800000002");
        type(main, R.id.et_address_detail, "文三路1号");
        topView(main, R.id.tv_address_name).performClick();
        waitIdle();
        AlertDialog place = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup lists = (ViewGroup) shadowOf(place).getView();
        // Position 1 of the first list and position 3 of the third give the place the next
        // assertion expects; the middle list is not tapped.
        pick(lists, 0, 1);
        pick(lists, 2, 3);
        place.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertTrue(shows(root, "上海市 上海市 浦东新区"));
        click(root, "保存");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().addresses.isEmpty());
        type(main, R.id.et_phone, "13800000002");
        click(root, "保存");
        assertTrue(top(main) instanceof AddressesBackFragment);
        // Tapping the new address picks it and returns to the form, which then shows its receiver.
        tap(root, "文三路1号");
        assertTrue(top(main) instanceof MyWantBackFragment);
        assertTrue(shows(root, "小王"));
        click(root, "提交申请");

        assertTrue(top(main) instanceof GoodsDetailsBackFragment);
        assertTrue(shows(root, "已有1人申请"));
        assertEquals(View.GONE, topView(main, R.id.ll_my_want).getVisibility());
        // This is the only application, since the store had none before this submit.
        Store.Apply apply = server.store().applies.values().iterator().next();
        assertEquals(goodsId, apply.goodsId);
        assertEquals(2, apply.giftType);
        assertEquals("孩子上学需要台灯", apply.reason);
        assertEquals("上海市 浦东新区 文三路1号", apply.province + " " + apply.county + " " + apply.address);
        assertEquals("310115", apply.countyId);
        // 40 usable after freezing 20 for gift level 2.
        assertEquals(40, b.usable);
        JSONObject record = me.call("GET", "/my/freeze/records").getJSONArray("data").getJSONObject(0);
        assertEquals(20, record.getIntValue("frozenCandy"));
        assertEquals(goodsId, record.getString("goodsId"));
        JSONObject told = owner.call("GET", "/messages", "type", "2").getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals(b.name + "申请了你的物品", told.getJSONObject("content").getString("title"));
        String imToken = owner.call("GET", "/auth/rongCloud").getJSONObject("data").getString("token");
        // This call uses no account and is authenticated only by the owner's IM token; the newest
        // synced message is the notice.
        JSONArray im = request(null, "GET", "/im/sync", "token", imToken).getJSONArray("data");
        assertEquals(b.name + "申请了你的物品", im.getJSONObject(im.size() - 1).getJSONObject("content").getString("content"));
    }
}

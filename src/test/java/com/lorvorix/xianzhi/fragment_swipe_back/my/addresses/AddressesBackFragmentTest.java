/*
 * Works B's address book from the apply form: setting a default, editing with phone validation,
 * deleting after a confirmation, and picking an address back into the form. Three addresses are
 * created through the server first. tapInRow finds a row by receiver name and presses one of its
 * buttons, and stored reads the matching address from the store so each action is also checked
 * there.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.my.MyWantBackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so every address row is laid out. */
@Config(qualifiers = "h1600dp")
public class AddressesBackFragmentTest extends AppTestBase {
    MainActivity main;

    /** Opens the goods from the feed and the apply form for gift level 2. */
    private void wantForm(String title) {
        tap(root(main), title);
        topView(main, R.id.ll_my_want).performClick();
        waitIdle();
        View gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        gifts.findViewById(R.id.ll_gift_2).performClick();
        click(gifts, "确定");
        assertTrue(top(main) instanceof MyWantBackFragment);
    }

    /** The button with this id in the address row of this receiver. */
    private void tapInRow(String name, int id) {
        // The receiver's name must be visible on screen. The climb stops at the ll_item container
        // that holds the row's buttons.
        View row = text(root(main), name);
        while (row.getId() != R.id.ll_item) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        waitIdle();
    }

    /**
     * The first stored address with this receiver name, or null once it has been deleted.
     */
    private Store.Address stored(String name) {
        for (Store.Address a : server.store().addresses.values()) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void makeDefaultEditDeleteAndPickAndTheDefaultIsPickedNextTime() {
        Account owner = account("13800000001");
        publish(owner, "旧书一本", "1");
        publish(owner, "旧台灯一个", "1");
        Account me = signInApp("13800000002");
        // Three addresses, all created with df 0, so none is the default yet.
        for (String name : new String[]{"小王", "小李", "小张"}) {
            me.call("POST", "/deliveryAddress", "name", name, "phone", "13800000002", "province", "浙江", "city", "杭州",
                    "county", "西湖区", "address", name + "的家", "provinceId", "1", "cityId", "2", "countyId", "3", "df", "0");
        }
        main = startMain();
        View root = root(main);
        wantForm("旧台灯一个");
        // With no default set, the form shows 小王的家, the first one created.
        assertTrue(shows(root, "小王的家"));
        topView(main, R.id.ll_my_want_address).performClick();
        waitIdle();
        assertTrue(top(main) instanceof AddressesBackFragment);

        tapInRow("小李", R.id.ll_default_addresses);
        // Making 小李 the default sets its df to 1 and leaves 小王 at 0.
        assertEquals(1, stored("小李").df);
        assertEquals(0, stored("小王").df);

        tapInRow("小王", R.id.ll_edit_addresses);
        assertTrue(top(main) instanceof AddAddressesBackFragment);
        type(main, R.id.et_phone, "23800000002");
        type(main, R.id.et_address_detail, "文三路9号");
        click(root, "保存");
        // The bad phone number blocks saving, and the stored address is still the old one.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("小王的家", stored("小王").address);
        type(main, R.id.et_phone, "13900000009");
        click(root, "保存");
        assertTrue(top(main) instanceof AddressesBackFragment);
        assertEquals("文三路9号", stored("小王").address);
        // After returning, the list shows the edited phone.
        assertTrue(shows(root, "13900000009"));

        tapInRow("小张", R.id.ll_delete_addresses);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertEquals(null, stored("小张"));
        assertFalse(shows(root, "小张"));

        // Tapping a row picks that address for the form rather than editing it.
        tap(root, "文三路9号");
        assertTrue(top(main) instanceof MyWantBackFragment);
        assertTrue(shows(root, "文三路9号"));

        main.onBackPressed();
        waitIdle();
        // Two back presses leave the form and the goods page, returning to the feed for the second
        // goods.
        main.onBackPressed();
        waitIdle();
        wantForm("旧书一本");
        // The new default, not the first address created, is now preselected.
        assertTrue(shows(root, "小李的家"));
    }
}

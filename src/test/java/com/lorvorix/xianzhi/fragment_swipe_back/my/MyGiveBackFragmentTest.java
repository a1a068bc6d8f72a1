/*
 * Checks the 我给的 list's tab pages. Each row's visible texts, joined in order, must match the
 * goods's state, and each status tab must show only its own goods. row() flattens a row into one
 * string, so a single assertion covers title, status, recipient, applicant count and action.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so every row is laid out. */
@Config(qualifiers = "h1600dp")
public class MyGiveBackFragmentTest extends AppTestBase {
    MainActivity main;

    /** The tab page for status type (0 = all). */
    private View page(int type) {
        // Tab pages are child fragments told apart by their "type" argument; the result is null
        // when no page of that type has been created.
        for (Fragment f : ((MyGiveBackFragment) top(main)).getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        return null;
    }

    /** What the row of the page with this title shows (but its time), joined by "|"; "" when there is no such row. */
    private String row(int type, String title) {
        View view = text(page(type), title);
        if (view == null) {
            return "";
        }
        // Climbs from the title's view to the ll_my_give_goods container, whose parent is the
        // whole row.
        while (view.getId() != R.id.ll_my_give_goods) {
            view = (View) view.getParent();
        }
        StringBuilder shown = new StringBuilder();
        for (TextView text : shownTexts((View) view.getParent())) {
            // Empty texts are skipped so blank labels add no separator, and the time is left out
            // of the comparison.
            if (text.length() > 0 && text.getId() != R.id.tv_goods_time) {
                shown.append(shown.length() == 0 ? "" : "|").append(text.getText());
            }
        }
        return shown.toString();
    }

    @Test
    public void eachGoodsShowsItsStatusRecipientApplicantsAndTheOneActionItAllowsTabsFilterByStatus() {
        Deal d = new Deal();
        d.give().ship().thank();
        d.next("书桌").give().ship();
        d.next("椅子").give();
        d.publish("台扇");
        // A taken-down goods must appear in no row, so row() returns "" for it.
        d.a.call("PUT", "/goods/under/" + d.publish("坏掉的伞"));
        main = d.openMyGive();
        String b = name(d.b);

        // A goods nobody has been given yet shows only its title and status, which gives "台扇|待赠送".
        assertEquals("台扇|待赠送", row(0, "台扇"));
        assertEquals("椅子|待送出|赠送给|" + b + "|申请人 2|去发货", row(0, "椅子"));
        assertEquals("书桌|待收取|赠送给|" + b + "|申请人 2|查看物流", row(0, "书桌"));
        assertEquals("旧台灯一个|已完成|赠送给|" + b + "|谢谢你的台灯，很好用|申请人 2|查看感谢", row(0, "旧台灯一个"));
        assertEquals("", row(0, "坏掉的伞"));

        ((ViewGroup) topView(main, R.id.ll_tab)).getChildAt(2).performClick();
        waitIdle();
        assertEquals("椅子|待送出|赠送给|" + b + "|申请人 2|去发货", row(2, "椅子"));
        for (String other : new String[] {"台扇", "书桌", "旧台灯一个"}) {
            assertFalse(other, shows(page(2), other));
        }
    }

    @Test
    public void aGoodsThatTimesOutShowsNoStatusAfterARefresh() {
        Deal d = new Deal().give();
        main = d.openMyGive();
        assertEquals("旧台灯一个|待送出|赠送给|" + name(d.b) + "|申请人 2|去发货", row(0, "旧台灯一个"));

        // Status 5 is set directly in the store. After the refresh, the status text and the 去发货
        // action are gone, as the shorter expected row shows.
        server.store().goods.get(d.goodsId).status = 5;
        ((XRecyclerView) page(0).findViewById(R.id.xrv_data)).refresh();
        waitIdle();
        assertEquals("旧台灯一个|赠送给|" + name(d.b) + "|申请人 2", row(0, "旧台灯一个"));
    }
}

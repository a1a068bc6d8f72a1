/*
 * Covers the specials tab: the specials list, a special's detail screen with a header and a paged
 * goods grid, likes from that grid, the no-data tip, and recovery from a failed page load. Goods
 * are published under category ids. The 数码好物 special shows the category-1 goods and leaves out the
 * category-4 one. Both failure tests use loadMoreAfterAFailedOne and expect a first page of ten
 * items, and eleven once the failed load is asked for again.
 */
package com.lorvorix.xianzhi.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.ActivityDetailsBackFragment;

import org.junit.Test;

public class ActivityFragmentTest extends AppTestBase {

    @Test
    public void aSpecialOpensItsHeaderAndPagedGoodsGridWithLikes() {
        Account a = account("13800000001");
        String first = publish(a, "耳机", "1");
        // Eleven category-1 goods make a first page of ten and a second page of one. The
        // category-4 coat must stay out of this special.
        for (int i = 1; i <= 10; i++) {
            publish(a, "相机" + i, "1");
        }
        publish(a, "外套", "4");
        Account me = signInApp("13800000003");
        MainActivity main = startMain();
        main.findViewById(R.id.av_activity).performClick();
        waitIdle();
        assertTrue(shows(root(main), "衣橱换新"));
        View row = text(root(main), "数码好物");
        // Climbs from the special's title up to its clickable item row.
        while (row.getId() != R.id.ll_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitIdle();

        Fragment special = top(main);
        assertTrue(special instanceof ActivityDetailsBackFragment);
        View root = special.getView();
        assertTrue(shows(root, "闲置的手机、耳机和相机，等一个新主人"));
        XRecyclerView grid = root.findViewById(R.id.xrv_data);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertTrue(shows(root, "相机10"));
        assertFalse(shows(root, "外套"));
        // The first deep scroll loads the eleventh goods. The second reaches past the last page
        // before the like is tried.
        grid.scrollBy(0, 100000);
        waitIdle();
        assertEquals(11, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100000);
        waitIdle();

        View card = text(root, "耳机");
        while (card.findViewById(R.id.ll_like) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.ll_like).performClick();
        waitIdle();
        // The like is checked twice: in the server's praise list for that goods id, and in the
        // card's icon resource.
        assertTrue(server.store().goods.get(first).praise.contains(me.uid));
        ImageView mark = card.findViewById(R.id.iv_like_tip);
        assertEquals(R.mipmap.homepage_nice_selected2x, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() {
        // Eight more specials, ids 4 to 11, are added to the server's reference data so the list
        // goes past one page of ten.
        com.alibaba.fastjson.JSONArray specials = server.store().ref.getJSONArray("specials");
        for (int i = 4; i <= 11; i++) {
            specials.add(new com.alibaba.fastjson.JSONObject().fluentPut("id", "" + i).fluentPut("title", "专题" + i)
                    .fluentPut("description", "").fluentPut("pic", "/objects/ref/special-1.png"));
        }
        MainActivity main = startMain();
        main.findViewById(R.id.av_activity).performClick();
        waitIdle();
        // The row's parent is taken as the specials list itself.
        XRecyclerView list = (XRecyclerView) row(root(main), "数码好物").getParent();
        assertEquals(10, list.getAdapter().getItemCount());
        loadMoreAfterAFailedOne(list);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void aSpecialWithNoGoodsShowsTheNoDataTip() {
        MainActivity main = startMain();
        main.findViewById(R.id.av_activity).performClick();
        waitIdle();
        tap(root(main), "衣橱换新");

        Fragment special = top(main);
        assertTrue(special instanceof ActivityDetailsBackFragment);
        assertTrue(shows(special.getView(), "暂无内容"));
    }

    @Test
    public void aSpecialsGoodsPageThatFailsIsAskedForAgain() {
        Account a = account("13800000001");
        // Eleven goods are one more than a page, so the second page holds a single item.
        for (int i = 1; i <= 11; i++) {
            publish(a, "相机" + i, "1");
        }
        MainActivity main = startMain();
        main.findViewById(R.id.av_activity).performClick();
        waitIdle();
        tap(root(main), "数码好物");

        XRecyclerView grid = ((Fragment) top(main)).getView().findViewById(R.id.xrv_data);
        assertEquals(10, grid.getAdapter().getItemCount());
        loadMoreAfterAFailedOne(grid);
        assertEquals(11, grid.getAdapter().getItemCount());
    }
}

/*
 * Checks the goods publishing form end to end. It picks device photos, waits for each upload,
 * fills the title, description, place and category, then reads what the test server stored. The
 * form's picture adapter is read directly. These tests treat status 3 as a finished upload and 2
 * as a failed one, and after success getsPath holds the picture's server URL. Other tests cover
 * the share dialog and lists that follow a publish, the validation toasts in the order the form
 * checks them, and republishing a taken-down goods. The private helpers act on whatever the
 * activity currently shows, so they must run while the form is on top.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;
import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.dialog.PublishGoodsDialog;
import com.lorvorix.xianzhi.fragment.home.MainFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishGoodsBackFragmentTest extends AppTestBase {

    @Test
    public void publishedRedBicycleHeadsTheFeedAndTheGiveListAndOpensTheShareSheet() throws Exception {
        // Another account publishes first and takes id "1", so the goods made by the form is
        // looked up under "2".
        account("13800000002").call("POST", "/goods/publish", "title", "Old lamp", "description", "Still bright",
                "pics", server.url() + "/goods/lamp.jpg", "categoryId", "5");
        signInApp("13800000001");
        devicePhotos(2);
        MainActivity main = startMain();
        main.findViewById(R.id.iv_publish).performClick();
        choose(main, picker(main, 1002), 0, 1);
        PublishGoodsBackFragment form = top(main);
        // The test waits for the second picture's status to reach 3 before reading both paths.
        waitFor("uploads", () -> form.publishGoodsPicAdapter.getData().get(1).getStatus() == 3);
        String first = form.publishGoodsPicAdapter.getData().get(0).getsPath();
        String second = form.publishGoodsPicAdapter.getData().get(1).getsPath();
        fill(main, "Red bicycle", "Rides well, one gear");
        placeAndCategory(main);
        click(root(main), "发布");

        Store.Goods goods = server.store().goods.get("2");
        assertEquals("Red bicycle", goods.title);
        // pics joins the uploaded URLs with commas in the order they were picked, and the first
        // one is also the main picture.
        assertEquals(first + "," + second, goods.pics);
        assertEquals(first, goods.mainPic);
        // placeAndCategory chooses 浙江省 and 数码, which the server stores as city 杭州市 and category
        // "1".
        assertEquals("1", goods.categoryId);
        assertEquals("杭州市", goods.city);
        // After a publish the app returns to MainFragment, and the new goods heads the feed.
        assertTrue(top(main) instanceof MainFragment);
        assertEquals("Red bicycle", firstShown(root(main), R.id.tv_goods_title));

        // Publishing also opens the share dialog; its QQ icon records a share for the new goods id
        // "2".
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof PublishGoodsDialog && share.isShowing());
        share.findViewById(R.id.iv_qq).performClick();
        waitIdle();
        assertEquals("2", server.store().shares.get(0).goodsId);

        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_give).performClick();
        waitIdle();
        // The new goods also heads the give list under the Mine tab.
        assertEquals("Red bicycle", firstShown(root(main), R.id.tv_title));
    }

    @Test
    public void uploadsBecomeUrlsTheAppShowsAndAFailedOneIsLeftOut() throws Exception {
        signInApp("13800000001");
        List<File> photos = devicePhotos(2);
        MainActivity main = startMain();
        main.findViewById(R.id.iv_publish).performClick();
        // The second photo is deleted after the form opens but before it is picked, so its upload
        // cannot succeed.
        assertTrue(photos.get(1).delete());
        choose(main, picker(main, 1002), 0, 1);
        PublishGoodsBackFragment form = top(main);
        waitFor("uploads", () -> form.publishGoodsPicAdapter.getData().get(0).getStatus() == 3
                && form.publishGoodsPicAdapter.getData().get(1).getStatus() == 2);
        String url = form.publishGoodsPicAdapter.getData().get(0).getsPath();
        // The uploaded URL is fetched over HTTP and must return the same PNG bytes.
        assertTrue(url.startsWith(server.url() + "/goods/"));
        try (okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertTrue(java.util.Arrays.equals(PNG, got.body().bytes()));
        }
        RecyclerView pics = form.getView().findViewById(R.id.rv_pic);
        // Only the failed picture shows the failure overlay.
        assertEquals(View.GONE, pics.getChildAt(0).findViewById(R.id.ll_defeated).getVisibility());
        assertEquals(View.VISIBLE, pics.getChildAt(1).findViewById(R.id.ll_defeated).getVisibility());

        fill(main, "Red bicycle", "Rides well");
        placeAndCategory(main);
        click(root(main), "发布");
        // pics holds just the one URL that uploaded; the failed picture is left out rather than
        // sent as an empty entry.
        assertEquals(url, server.store().goods.get("1").pics);
    }

    @Test
    public void formRefusesWithItsTipsAndRemembersThePlace() throws Exception {
        signInApp("13800000001");
        devicePhotos(1);
        MainActivity main = startMain();
        main.findViewById(R.id.iv_publish).performClick();
        choose(main, picker(main, 1002), 0);
        PublishGoodsBackFragment form = top(main);
        waitFor("upload", () -> form.publishGoodsPicAdapter.getData().get(0).getStatus() == 3);
        // Each step is {title, description, expected toast}. "Red" has 3 characters and is too
        // short, and "Red bicycle, red bicycle" has 24 and is too long. "Red bicycle" (11) passes,
        // after which a blank description and then a missing city are refused in turn.
        String[][] steps = {{"Red", "", "标题最少4个字"}, {"Red bicycle, red bicycle", "", "标题最多20个字"},
                {"Red bicycle", " ", "描述不能为空"}, {"Red bicycle", "Rides well", "请选择所在城市"}};
        for (String[] step : steps) {
            fill(main, step[0], step[1]);
            click(root(main), "发布");
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        tap(root(main), "选择地址");
        View cities = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(cities, "浙江省");
        tap(cities, "确定");
        click(root(main), "发布");
        // Once a place is chosen, the missing category is the next refusal.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        RecyclerView pics = form.getView().findViewById(R.id.rv_pic);
        pics.getChildAt(0).findViewById(R.id.iv_cancel).performClick();
        click(root(main), "发布");
        // With the only picture removed and the category still unset, the picture toast wins, so
        // pictures are checked before the category.
        assertEquals("请添加宝贝图片", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server.
        assertTrue(server.store().goods.isEmpty());

        main.onBackPressed();
        waitIdle();
        main.findViewById(R.id.iv_publish).performClick();
        choose(main, picker(main, 1002), 0);
        // Leaving and reopening the form shows the place chosen earlier, as province, city and
        // district.
        assertTrue(shows(root(main), "浙江省 杭州市 上城区"));
    }

    @Test
    public void republishingATakenDownGoodsFillsTheFormWithItsPictures() throws Exception {
        Account me = signInApp("13800000001");
        String pics = server.url() + "/goods/a.jpg," + server.url() + "/goods/b.jpg";
        me.call("POST", "/goods/publish", "title", "Red bicycle", "description", "Rides well", "pics", pics, "categoryId", "1");
        // The goods is taken down with PUT /goods/under/1 before the app starts, so it appears in
        // the taken-down tab.
        me.call("PUT", "/goods/under/1");
        MainActivity main = startMain();
        main.findViewById(R.id.av_mine).performClick();
        main.findViewById(R.id.ll_give).performClick();
        waitIdle();
        tap(root(main), "已下架的");
        tap(root(main), "重新发布");

        PublishGoodsBackFragment form = top(main);
        assertEquals("Red bicycle", ((EditText) form.getView().findViewById(R.id.et_title)).getText().toString());
        assertEquals("Rides well", ((EditText) form.getView().findViewById(R.id.et_des)).getText().toString());
        placeAndCategory(main);
        click(root(main), "发布");
        // The republished goods, stored as "2", keeps the original comma-joined picture string
        // unchanged.
        assertEquals(pics, server.store().goods.get("2").pics);
    }

    private void fill(MainActivity main, String title, String description) {
        ((EditText) main.findViewById(R.id.et_title)).setText(title);
        ((EditText) main.findViewById(R.id.et_des)).setText(description);
    }

    /**
     * Chooses 浙江省 in the city dialog, confirms it, then picks the 数码 category. The first test
     * shows this yields city 杭州市 and category "1".
     */
    private void placeAndCategory(MainActivity main) {
        tap(root(main), "选择地址");
        View cities = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(cities, "浙江省");
        tap(cities, "确定");
        tap(root(main), "选择分类");
        tap(root(main), "数码");
    }

    /**
     * Returns the text of the first shown TextView carrying the given id, or null when none is
     * shown.
     */
    private static String firstShown(View root, int id) {
        for (TextView view : shownTexts(root)) {
            if (view.getId() == id) {
                return view.getText().toString();
            }
        }
        return null;
    }
}

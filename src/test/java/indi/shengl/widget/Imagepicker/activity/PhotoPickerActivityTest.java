/*
 * Robolectric tests for the photo picker reached from the main activity's publish button. For a
 * signed-in user with nine device photos, the first test picks three photos and expects them on
 * the publish form with one add slot after them. Tapping that slot opens the picker for the
 * remaining five, and picking them fills the form to eight entries. The second test checks that
 * finishing with nothing picked is refused, that a ninth pick hits the eight-photo limit, and that
 * unpicking from the chosen strip lowers the count. The third test expects a guest to get the
 * sign-in fragment and no new activity.
 */
package indi.shengl.widget.Imagepicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvorix.xianzhi.AppTestBase;
import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.activity.MainActivity;
import com.lorvorix.xianzhi.adapter.PublishGoodsPicAdapter;
import com.lorvorix.xianzhi.entity.PublishGoodsPicBean;
import com.lorvorix.xianzhi.fragment_swipe_back.Goods.publish.PublishGoodsBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhotoPickerActivityTest extends AppTestBase {

    @Test
    public void publishButtonPicksPhotosForTheFormAndItsAddSlotPicksMoreUpToEight() throws Exception {
        signInApp("13800000001");
        List<File> photos = devicePhotos(9);
        MainActivity main = startMain();
        main.findViewById(R.id.iv_publish).performClick();
        PhotoPickerActivity picker = picker(main, 1002);
        assertTrue(shows(root(picker), "完成(0/8)"));
        choose(main, picker, 0, 1, 2);

        PublishGoodsBackFragment form = top(main);
        RecyclerView grid = form.getView().findViewById(R.id.rv_pic);
        // pics is read again after the second pick, so this test relies on the adapter updating
        // this same list in place rather than replacing it.
        List<PublishGoodsPicBean> pics = ((PublishGoodsPicAdapter) grid.getAdapter()).getData();
        assertEquals(4, pics.size());
        assertEquals(photos.get(2).getPath(), pics.get(2).getLocalPath());
        // getAdd is false only for the trailing add slot: three photos plus one slot make four
        // entries, in the order they were picked.
        assertFalse(pics.get(3).getAdd());

        grid.getChildAt(3).findViewById(R.id.sdv_pic).performClick();
        picker = picker(main, 1002);
        // The limit offered is 8 minus the 3 photos already on the form, hence 0/5.
        assertTrue(shows(root(picker), "完成(0/5)"));
        choose(main, picker, 3, 4, 5, 6, 7);
        // Eight photos fill the form, so no add slot remains and every entry reports getAdd true;
        // photos 3 to 7 follow 0 to 2, which puts photo 7 at index 7.
        assertEquals(8, pics.size());
        for (PublishGoodsPicBean pic : pics) {
            assertTrue(pic.getAdd());
        }
        assertEquals(photos.get(7).getPath(), pics.get(7).getLocalPath());
    }

    @Test
    public void pickerKeepsToItsLimitUnpicksAndWantsAPhoto() throws Exception {
        signInApp("13800000001");
        devicePhotos(9);
        MainActivity main = startMain();
        main.findViewById(R.id.iv_publish).performClick();
        PhotoPickerActivity picker = picker(main, 1002);
        click(root(picker), "完成(0/8)");
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Nine taps against a limit of eight: the ninth is refused with the toast, and the counter
        // stays at 8/8.
        tapPhotos(picker, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(root(picker), "完成(8/8)"));
        RecyclerView chosen = picker.findViewById(R.id.rv_choose);
        chosen.getChildAt(0).findViewById(R.id.iv_close).performClick();
        assertTrue(shows(root(picker), "完成(7/8)"));
        // Closing the first chosen photo unpicks it, so the count drops to 7 and the strip stays
        // visible.
        assertEquals(View.VISIBLE, chosen.getVisibility());
    }

    @Test
    public void publishButtonSendsAGuestToSignIn() {
        MainActivity main = startMain();
        main.findViewById(R.id.iv_publish).performClick();
        waitIdle();
        assertTrue(top(main) instanceof LoginBackFragment);
        // Sign-in opens as a fragment inside MainActivity, so no activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}

/*
 * Walks the app through its first screens: it seeds two goods on the backend, launches the
 * activity the manifest marks as launcher, pages the welcome banner to its end, enters the main
 * screen, then launches again to see where a second start leads. Each screen goes through show(),
 * which prints its visible texts and saves a PNG under target/.
 */
package com.lorvorix.xianzhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lorvorix.xianzhi.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the default test run): launches the app from the
 * manifest's launcher activity, with MyApplication created, against the backend stand-in; prints
 * what each screen shows and writes a PNG of it to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Goods the server holds for the home tab, as two users would have published them.
        publish(account("13800000001"), "九成新自行车", "1");
        // Each publish signs in its own phone account, so the two goods have different owners.
        publish(account("13800000002"), "旧书一箱", "2");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        show("welcome", welcome);

        // The banner's first child is taken to be its ViewPager; paging to the last page before
        // entering mirrors a first-time user.
        ViewPager pages = (ViewPager) ((ConvenientBanner) welcome.findViewById(R.id.convenientBanner)).getChildAt(0);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        waitIdle();
        show("welcome-last-page", welcome);

        welcome.findViewById(R.id.btn_enter).performClick();
        // Robolectric only records started intents, so the one recorded by the click is built into
        // MainActivity here by hand.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        waitIdle();
        show("main", main);

        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        // Null when the second launch starts nothing.
        Intent next = shadowOf(again).getNextStartedActivity();
        System.out.println("== second start: " + launcher.getSimpleName() + " hands on to "
                + (next == null ? "nothing" : next.getComponent().getShortClassName()) + " at once");
    }

    private void show(String name, Activity activity) throws Exception {
        View root = root(activity);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (TextView view : shownTexts(root)) {
            String text = view.getText().toString().trim();
            // isShown also checks ancestors, so text inside hidden parents is skipped.
            if (!text.isEmpty() && view.isShown()) {
                System.out.println("   " + text.replace('\n', ' '));
            }
        }
        // 360x640 matches the mdpi w360dp-h640dp qualifiers, where one dp is one pixel, so the
        // bitmap has the screen's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }
}

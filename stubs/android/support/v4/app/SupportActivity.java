/** Stand-in for the Android support library's android.support.v4.app.SupportActivity (not served): the plain base of FragmentActivity. */
package android.support.v4.app;

import android.app.Activity;

public class SupportActivity extends Activity {
}

/** Stand-in for the Android support library's AppCompatActivity (appcompat-v7, not served): a FragmentActivity without action-bar extras. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}

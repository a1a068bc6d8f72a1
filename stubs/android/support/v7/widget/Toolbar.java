/** Stand-in for the Android support library's Toolbar (appcompat-v7, not served): a plain FrameLayout holding the bar's child views. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike appcompat's Toolbar, this has no title, navigation icon or menu; it only lays children
 * out as a FrameLayout.
 */
public class Toolbar extends FrameLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

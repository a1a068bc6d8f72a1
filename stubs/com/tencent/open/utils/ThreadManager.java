/** Stand-in for the QQ SDK's ThreadManager (the QQ SDK is not served): a Handler on the main looper. */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}

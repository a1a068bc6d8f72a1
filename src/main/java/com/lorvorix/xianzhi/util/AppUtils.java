/*
 * Gives app information; the version name comes straight from SpocketHelper.
 */
package com.lorvorix.xianzhi.util;

import android.content.Context;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * 当前版本名，同 SpocketHelper.getPackageVersion
     */
    public static String getVersionName(Context context) {
        return SpocketHelper.getPackageVersion(context);
    }
}

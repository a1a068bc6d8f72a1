/*
 * Package helpers: reads the installed version name, and hands an apk file or Uri to the system
 * installer.
 */
package com.lorvorix.xianzhi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用包相关：版本号、安装下载好的 apk
 */
public class SpocketHelper {

    /**
     * 当前安装包的版本名（如 "1.0.3"），取不到时为 ""
     */
    public static String getPackageVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName is turned into "", so callers never get null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 打开系统安装界面安装 apk
     */
    public static void openApk(File file, Context context) {
        openApk(Uri.fromFile(file), context);
    }

    public static void openApk(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting the installer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

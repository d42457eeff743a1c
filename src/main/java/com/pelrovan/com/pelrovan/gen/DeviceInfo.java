/*
 * Static helpers that read the screen's pixel size and the app's versionName for the report tasks.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /** "widthxheight" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, so a 1080 by 1920 display gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The package's versionName, or "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Catching here spares the report tasks a checked exception.
            return "";
        }
    }
}

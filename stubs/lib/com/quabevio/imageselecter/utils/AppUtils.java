// Stand-in for com.quabevio.imageselecter.utils.AppUtils of the image selector library (not served by any registry).
package com.quabevio.imageselecter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /** The app's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

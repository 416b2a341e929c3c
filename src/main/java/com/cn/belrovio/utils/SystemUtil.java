/*
 * Reads this app's version name and code from the package manager, checks whether another package
 * is installed, and hands an apk file to the system installer. Every lookup goes through
 * getPackageInfo, which turns an unknown package into null. Callers therefore get an empty name, a
 * code of 0 or false instead of an exception.
 */
package com.cn.belrovio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class SystemUtil {

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // versionCode is the plain int field of PackageInfo, and 0 comes back only when the
        // package lookup failed.
        return info != null ? info.versionCode : 0;
    }

    public static boolean isWxInstall(Context context) {
        return getPackageInfo(context, "com.tencent.mm") != null;
    }

    /**
     * Opens the system installer on the apk file.
     */
    public static void installApp(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The flag lets this start from any Context, not only an Activity, because starting an
        // activity from a non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

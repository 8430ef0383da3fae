/*
 * Reports whether the version name last stored under key_version_name differs from the installed
 * version name; UpdateCheckTask writes that key from the update feed.
 */
package com.telrovik.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class VersionChecker {

    public static boolean isVersionChanged(Context context) {
        boolean bool = false;
        String lastVersionName = context.getSharedPreferences("com_telrovik", Context.MODE_PRIVATE)
                .getString("key_version_name", "null");
        // The text null marks that nothing has been stored yet, so the result stays false; a
        // failed package lookup also leaves it false.
        if (!"null".equals(lastVersionName)) {
            String currentVersionName = null;
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                currentVersionName = pi.versionName;

                if (!lastVersionName.equals(currentVersionName))
                    bool = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

}

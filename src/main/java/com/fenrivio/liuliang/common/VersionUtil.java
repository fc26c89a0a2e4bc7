/*
 * Reads this app's versionName from the PackageManager, and returns an empty string when the
 * package lookup fails or no name is set.
 */
package com.fenrivio.liuliang.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号工具
 */
public class VersionUtil {

    /**
     * 当前版本名（versionName），取不到时返回""
     */
    public static String getVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}

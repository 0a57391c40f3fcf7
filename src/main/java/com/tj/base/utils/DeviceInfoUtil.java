/*
 * Reads device facts through a Context. Version code, screen width and usable screen height come
 * from the package manager and display metrics, and free storage comes from StatFs. Failures
 * return fallback values (0 or -1), not exceptions.
 */
package com.tj.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 设备信息：版本号、屏幕尺寸、可用存储空间
 */
public class DeviceInfoUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 means the package could not be found, not a real version.
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightWithoutStatusBar(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform dimension by name. If none exists (id 0), nothing is subtracted:
        // for example, with heightPixels 1920 and a status bar of 72 the result is 1848, and
        // without the resource it is 1920.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        return context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
    }

    /**
     * 外部存储可用字节数，未挂载时返回-1
     */
    public static long getExternalStorageSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Callers must treat -1 as unknown rather than as a full disk.
            return -1L;
        }
        return getAvailableSpace(Environment.getExternalStorageDirectory());
    }

    /**
     * 内部存储可用字节数，无法读取时返回-1
     */
    public static long getInternalStorageSpace() {
        return getAvailableSpace(Environment.getDataDirectory());
    }

    private static long getAvailableSpace(File dir) {
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs rejects a path it cannot read; that case becomes -1 here too.
            return -1L;
        }
    }
}

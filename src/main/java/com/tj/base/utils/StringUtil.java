/*
 * Small static string helpers: an empty check, a cached lookup of the app's version name, and
 * number parsing that falls back to zero instead of throwing.
 */
package com.tj.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 字符串处理类
 */
public class StringUtil {

    /**
     * 判断字符串是否为null或为空字符串
     *
     * @param str 要判断的字符串
     * @return null/"" 返回true, 否则返回false
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Cached version name; "0" marks it as not yet found, so the lookup repeats until a real name
     * is read, and a null versionName is retried as well.
     */
    static String mVersionName = "0";

    public static String getVersionName(Context context) {
        if (isEmpty(mVersionName) || "0".equals(mVersionName)) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mVersionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mVersionName = "0";
            }
        }
        return mVersionName;
    }


    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input such as "12a" or "2147483648";
     * " 7" also gives 0 because parseInt does not trim.
     */
    public static int string2int(String numbler) {
        int n = 0;
        if (!TextUtils.isEmpty(numbler)) {
            try {
                n = Integer.parseInt(numbler);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                n = 0;
            }
        }
        return n;
    }

    /**
     * Same fallback to 0.0; parseDouble trims surrounding whitespace, so " 3.5" gives 3.5.
     */
    public static double string2Double(String numbler) {
        double n = 0d;
        if (!TextUtils.isEmpty(numbler)) {
            try {
                n = Double.parseDouble(numbler);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                n = 0d;
            }
        }
        return n;
    }


}

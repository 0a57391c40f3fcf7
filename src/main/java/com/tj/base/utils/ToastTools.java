/*
 * Shows short toasts; the resource overload resolves the string through the context and then
 * delegates to the text overload.
 */
package com.tj.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastTools {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}

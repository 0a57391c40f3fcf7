/*
 * A ProgressDialog with a static factory; each createDialog call returns a new dialog, so the
 * caller must keep it in order to dismiss it.
 */
package com.tj.base.uibase.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时显示的进度框
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}

package com.tj.base.uibase.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 获取请求网络的提示框
 *
 *
 */
public class RequestProgressDialogWrap {
    /**
     * Holds the context from the latest createProgressDialog call. Show and dismiss check this
     * one, not the dialog's own, and cast it to Activity, so it must be an Activity.
     */
    public static  Context context = null;

    public static ProgressDialog createProgressDialog(Context cxt, String msg, boolean cancelable) {
        context = cxt;
        CustomProgressDialog progressDialog = null;
        if (context != null) {
             progressDialog = CustomProgressDialog.createDialog(cxt);
            if (progressDialog==null) {
                progressDialog = null;
            } else {
                progressDialog.setMessage(msg);

                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(cancelable);
            }
        }

        return progressDialog;
    }

    /**
     * A null context returns null and leaves the stored context unchanged.
     */
    public static ProgressDialog createProgressDialog(Context cxt, int stringId, boolean cancelable) {
        return cxt != null ? createProgressDialog(cxt, cxt.getString(stringId), cancelable)
                : null;
    }

    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        // Dismissal is skipped if the activity is finishing or the window is gone. Outside the
        // try, a non-Activity context throws ClassCastException here.
        if (progressDialog != null && progressDialog.isShowing()
                && context != null && !((Activity) context).isFinishing()
                && progressDialog.getWindow() != null){
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showProgressDialog(ProgressDialog progressDialog) {

        if (progressDialog != null && !(progressDialog.isShowing())) {
            try {
                // A context that is missing, finishing or not an Activity ends the call silently.
                if (context == null|| ((Activity) context).isFinishing()) {
                    return;
                }
                if (progressDialog.getWindow() == null) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Failures from show(), such as WindowManager.BadTokenException, are ignored.
                progressDialog.show();
            } catch (Exception  e) {

            }
        }
    }
}

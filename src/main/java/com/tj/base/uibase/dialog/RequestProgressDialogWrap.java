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
     * Holds the context from the latest createProgressDialog call. An Activity given there becomes
     * the dialog's owner, which show and dismiss check; a dialog without one is never shown.
     */
    public static  Context context = null;

    public static ProgressDialog createProgressDialog(Context cxt, String msg, boolean cancelable) {
        context = cxt;
        CustomProgressDialog progressDialog = null;
        if (context != null) {
            progressDialog = CustomProgressDialog.createDialog(cxt);
            if (progressDialog != null) {
                progressDialog.setMessage(msg);
                if (cxt instanceof Activity) {
                    progressDialog.setOwnerActivity((Activity) cxt);
                }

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
        // Dismissal is skipped if the dialog's activity is finishing or the window is gone.
        if (progressDialog != null && progressDialog.isShowing()
                && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isFinishing()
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
                // A dialog whose activity is missing or finishing is not shown.
                if (progressDialog.getOwnerActivity() == null|| progressDialog.getOwnerActivity().isFinishing()) {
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

/*
 * Downloads an APK from a full URL with the shared OkHttp client and streams it to newspaper.apk
 * in LocalStorageUtil's directory. On the main thread it then dismisses the progress dialog and
 * either shows a failure toast or opens the installer. Every outcome goes through finish, which
 * does nothing once the call has been cancelled. As a result, onDestroy's cancel suppresses both
 * the toast and the installer.
 */
package com.tj.newspaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tj.base.net.OkHttpUtil;
import com.tj.base.uibase.dialog.RequestProgressDialogWrap;
import com.tj.base.utils.ToastTools;
import com.tj.utils.LocalStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包，保存到LocalStorageUtil的目录后打开安装界面
 */
public class DownLoadUtil {

    private final Context context;
    /**
     * OkHttp calls back on worker threads, but the dialog, toast and startActivity need the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private Call call;

    public DownLoadUtil(Context context) {
        this.context = context;
    }

    public void downLoadApk(String url) {
        progressDialog = RequestProgressDialogWrap.createProgressDialog(context, "正在下载新版本……", false);
        progressDialog.show();

        // The name is fixed, so each download overwrites the previous file.
        final File apk = new File(LocalStorageUtil.getInstance(context).getSdcardAbsolutePath(), "newspaper.apk");
        // The URL is used as given, without the interface base address, and carries no Activity
        // tag. Only onDestroy can cancel this call.
        call = OkHttpUtil.getInstance().getClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(call, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File saved = null;
                // try-with-resources closes the response on every path. A non-2xx status leaves
                // saved null, which leads to the failure toast.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The body is copied in 8192-byte chunks, so the APK is never held in
                        // memory whole. An IOException during the copy also leaves saved null.
                        try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        saved = apk;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish(call, saved);
            }
        });
    }

    private void finish(final Call finished, final File apk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This is checked again on the main thread, so a cancel made after the download
                // ends but before this runnable runs still suppresses the result.
                if (finished.isCanceled()) {
                    return;
                }
                dismissDialog();
                if (apk == null) {
                    ToastTools.showToast(context, "下载失败，请稍后重试");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Required because the Context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
        });
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so that a second dismissDialog, from onDestroy after finish, does nothing.
        progressDialog = null;
    }

    /**
     * Call this from the owner's onDestroy. The cancel triggers onFailure, whose posted finish
     * then returns early because the call is cancelled.
     */
    public void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        dismissDialog();
    }
}

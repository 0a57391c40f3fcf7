/*
 * Sends POST requests to paths under the base address from Constant through one shared OkHttp
 * client, either as a URL-encoded form or as multipart with an optional file. Both postRequest
 * overloads build a body and pass it to post. post checks connectivity, calls onStart, tags the
 * request with the Activity and enqueues it. Results reach OkHttpCallBack on OkHttp's worker
 * threads, not the main thread. cancel searches this client's dispatcher, so it only reaches
 * requests sent through this client.
 */
package com.tj.base.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tj.base.uibase.Constant;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以表单方式向接口服务器发送请求；每个请求以发起它的Activity为tag，cancel(Activity)取消该Activity的请求
 */
public class OkHttpUtil {

    /**
     * Created lazily by the synchronized getInstance, so two threads cannot end up with two
     * clients.
     */
    private static OkHttpUtil instance;

    /**
     * One client for the whole process, so every request shares its connection pool and
     * dispatcher, which cancel searches.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * 共用的客户端（连接池与线程池），供下载等非表单请求使用
     */
    public OkHttpClient getClient() {
        return client;
    }

    public void postRequest(Activity activity, String url, Map<String, String> map, OkHttpCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map gives an empty form body rather than an error.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        post(activity, url, builder.build(), callBack);
    }

    /**
     * 表单字段与文件一起以multipart提交
     */
    public void postRequest(Activity activity, String url, Map<String, String> map, File file, OkHttpCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (file != null) {
            // The file goes in a part named file, with its own name as the filename; a null file
            // sends only the fields.
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        post(activity, url, builder.build(), callBack);
    }

    private void post(Activity activity, String url, RequestBody body, final OkHttpCallBack callBack) {
        // 无网络时不发送请求
        if (!isNetworkConnected(activity)) {
            // onStart is skipped on this path, so a caller that ends its loading state in a finish
            // step must also end it in onNetFailure.
            callBack.onNetFailure();
            return;
        }
        callBack.onStart();
        Request request = new Request.Builder()
                .url(Constant.getDataBaseInterfaceUrl() + url)
                .tag(activity)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 被取消的请求不再回调
                if (!call.isCanceled()) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed as soon as onResponse returns, so the callback must read
                // the body before returning rather than keep the Response.
                try {
                    if (!call.isCanceled()) {
                        callBack.onResponse(response);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel(Activity activity) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // Matching is by identity: only requests tagged with this exact Activity are
            // cancelled. Both the queued and the running lists are searched because a request may
            // be in either.
            if (call.request().tag() == activity) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag() == activity) {
                call.cancel();
            }
        }
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and no active network count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

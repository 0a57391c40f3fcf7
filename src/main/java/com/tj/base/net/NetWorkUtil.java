/*
 * Runs POST requests through OkHttpUtil and delivers their outcome to a NetWorkCallBackBase on the
 * thread that built the instance. The OkHttp callback only posts message codes to a Handler.
 * handleMessage then shows or dismisses a shared progress dialog and calls the matching callback
 * method. Each loadData call overwrites the stored callback and progress text, so results still in
 * flight go to the callback supplied most recently. onDestory cancels the requests and cuts the
 * handler off from the instance.
 */
package com.tj.base.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.tj.base.uibase.dialog.RequestProgressDialogWrap;
import com.tj.base.utils.LogApp;
import com.tj.base.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Response;

public class NetWorkUtil
{
    /**
     * Passed to OkHttpUtil as the request owner, handed to failure callbacks for toasts, and used
     * again to cancel requests.
     */
    private Activity mActivity;

    private MyHandler handler;

    /**
     * Created on the first loadData call with non-empty progress text and reused after that, so
     * the message it was created with stays the one it shows.
     */
    private ProgressDialog progressDialog;

    private String mProgressDes;

    private NetWorkCallBackBase netWorkCallBack;

    /**
     * Static and holding only a weak reference, so queued messages keep neither this object nor
     * its activity alive.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<NetWorkUtil> instance;

        public MyHandler(NetWorkUtil util)
        {
            if (util != null)
            {
                instance = new WeakReference<NetWorkUtil>(util);
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            NetWorkUtil netWorkUtil = null;
            if (instance != null)
            {
                netWorkUtil = instance.get();
            }

            // Drops the message when the instance has been collected or onDestory has cleared the
            // reference.
            if (netWorkUtil == null)
            {
                return;
            }

            switch (msg.what)
            {
                case REQUEST_START:
                    // Without progress text the dialog is not shown, even when an earlier call
                    // created it.
                    if (!StringUtil.isEmpty(netWorkUtil.mProgressDes))
                    {
                        RequestProgressDialogWrap.showProgressDialog(netWorkUtil.progressDialog);
                    }
                    break;
                case RESULT_SUCCESS:
                    // REQUEST_END is queued behind the current message, so the callback runs first
                    // and the dialog closes afterwards; each of the other outcome cases below
                    // works the same way.
                    netWorkUtil.handler.sendEmptyMessage(REQUEST_END);
                    if (netWorkUtil.netWorkCallBack != null)
                    {
                        netWorkUtil.netWorkCallBack.onResponseSuccess((String) msg.obj);
                    }
                    break;
                case RESULT_FAIL:
                    netWorkUtil.handler.sendEmptyMessage(REQUEST_END);
                    if (netWorkUtil.netWorkCallBack != null)
                    {
                        String resultMsg = (String) msg.obj;
                        netWorkUtil.netWorkCallBack.onRequestServerResultFail(netWorkUtil.mActivity, resultMsg);
                    }
                    break;
                case REQUEST_END:
                    RequestProgressDialogWrap.dismissProgressDialog(netWorkUtil.progressDialog);
                    break;
                case REQUEST_FAIL:
                    netWorkUtil.handler.sendEmptyMessage(REQUEST_END);
                    if (netWorkUtil.netWorkCallBack != null)
                    {
                        netWorkUtil.netWorkCallBack.onRequestServerFail(netWorkUtil.mActivity);
                    }
                    break;
                case RESPONSE_FAIL:
                    netWorkUtil.handler.sendEmptyMessage(REQUEST_END);
                    if (netWorkUtil.netWorkCallBack != null)
                    {
                        netWorkUtil.netWorkCallBack.onRequestServerResponseFail(netWorkUtil.mActivity);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Message codes must stay distinct.
     */
    private static final int REQUEST_START = 1001;

    private static final int RESULT_SUCCESS = 1;

    private static final int RESULT_FAIL = -3;

    private static final int REQUEST_END = 1010;

    private static final int REQUEST_FAIL = -1;

    private static final int RESPONSE_FAIL = -2;
    
    public NetWorkUtil(Activity activity)
    {
        this.mActivity = activity;
        // A Handler built without a looper argument binds to the calling thread's looper, so the
        // constructor must run on a thread that has a Looper, and every callback runs there.
        handler = new MyHandler(this);
    }

    /**
     * Passes the file to OkHttpUtil along with the form map; the rest of the flow matches the
     * overload below.
     */
    public void loadData(String url, Map<String, String> map, File file, String progressDes, final NetWorkCallBackBase callBack)
    {
        this.mProgressDes = progressDes;
        this.netWorkCallBack = callBack;
        if (!StringUtil.isEmpty(mProgressDes) && progressDialog == null)
        {
            progressDialog = RequestProgressDialogWrap.createProgressDialog(mActivity, mProgressDes, false);
        }

        OkHttpUtil.getInstance().postRequest(mActivity, url, map, file, new OkHttpCallBack() {
            
            @Override
            public void onStart()
            {
                // Posted instead of showing the dialog here, because this callback may run on a
                // thread other than the handler's.
                handler.sendEmptyMessage(REQUEST_START);
            }
            
            @Override
            public void onResponse(Response response)
            {
                // isSuccessful covers codes 200 to 299. Any other code, an empty body or an
                // exception while reading the body ends as RESPONSE_FAIL, which reaches the
                // callback as onRequestServerResponseFail.
                if (response.isSuccessful())
                {
                    try
                    {
                        // string() consumes the whole body, so it can be read only once.
                        String responseString = response.body().string();
                        LogApp.i("response", "response=====" + responseString);
                        if (StringUtil.isEmpty(responseString))
                        {
                            handler.sendEmptyMessage(RESPONSE_FAIL);
                        }
                        else
                        {
                            Message msg = new Message();
                            msg.what = RESULT_SUCCESS;
                            msg.obj = responseString;
                            handler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        handler.sendEmptyMessage(RESPONSE_FAIL);
                        e.printStackTrace();
                    }
                }
                else
                {
                    handler.sendEmptyMessage(RESPONSE_FAIL);
                }
            }
            
            @Override
            public void onNetFailure()
            {
                // Dismisses the dialog and tells the caller the request failed.
                handler.sendEmptyMessage(REQUEST_FAIL);
            }
            
            @Override
            public void onFailure()
            {
                // Both failure kinds that OkHttpUtil reports lead to the same REQUEST_FAIL outcome
                // and the same onRequestServerFail call.
                handler.sendEmptyMessage(REQUEST_FAIL);
            }
        });
    }

    /**
     * Same flow as the overload above but without a file; the two onResponse bodies are duplicates
     * and have to change together.
     */
    public void loadData(String url, Map<String, String> map, String progressDes, final NetWorkCallBackBase callBack)
    {
        this.mProgressDes = progressDes;
        this.netWorkCallBack = callBack;
        if (!StringUtil.isEmpty(mProgressDes) && progressDialog == null)
        {
            progressDialog = RequestProgressDialogWrap.createProgressDialog(mActivity, mProgressDes, false);
        }

        OkHttpUtil.getInstance().postRequest(mActivity, url, map, new OkHttpCallBack() {

            @Override
            public void onStart()
            {
                handler.sendEmptyMessage(REQUEST_START);
            }

            @Override
            public void onResponse(Response response)
            {
                if (response.isSuccessful())
                {
                    try
                    {
                        String responseString = response.body().string();
                        LogApp.i("response", "response=====" + responseString);
                        if (StringUtil.isEmpty(responseString))
                        {
                            handler.sendEmptyMessage(RESPONSE_FAIL);
                        }
                        else
                        {
                            Message msg = new Message();
                            msg.what = RESULT_SUCCESS;
                            msg.obj = responseString;
                            handler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        handler.sendEmptyMessage(RESPONSE_FAIL);
                        e.printStackTrace();
                    }
                }
                else
                {
                    handler.sendEmptyMessage(RESPONSE_FAIL);
                }
            }

            @Override
            public void onNetFailure()
            {
                handler.sendEmptyMessage(REQUEST_FAIL);
            }

            @Override
            public void onFailure()
            {
                handler.sendEmptyMessage(REQUEST_FAIL);
            }
        });
    }
    
    /**
     * Call this from the activity's teardown. The instance must not be used again afterwards,
     * since its handler then drops every message.
     */
    public void onDestory() {
    	// Dismisses a dialog that is still showing before the activity goes away, then drops the
    	// reference to it.
    	if (progressDialog != null) {
    		if (progressDialog.isShowing()){
    			progressDialog.dismiss();
    		}
    		progressDialog = null;
    	}
    	
    	// Passes the same activity that loadData gave postRequest as the owner.
    	OkHttpUtil.getInstance().cancel(this.mActivity);
    	// A null token removes every pending message, including queued REQUEST_END and result
    	// messages, so no callback fires after teardown.
    	handler.removeCallbacksAndMessages(null);
    	// A late send from the network thread still finds the handler, which now drops it.
    	handler.instance.clear();
    }

}

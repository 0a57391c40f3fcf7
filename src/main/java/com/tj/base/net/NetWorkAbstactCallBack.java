/*
 * Base callback that turns each failure into a toast, so subclasses need to supply only
 * onResponseSuccess. Failures show the generic request_fail string, except a result failure that
 * carries a non-empty server message, which shows that message instead. Every toast is skipped
 * when the activity is null, so such a failure produces no visible message.
 */
package com.tj.base.net;

import android.app.Activity;

import com.tj.base.utils.StringUtil;
import com.tj.base.utils.ToastTools;
import com.tj.newspaper.R;

/**
 * @Title: NetWorkAbstactCallBack.java
 * @Description: 对网络请求的回调处理类进行简单封装
 */
public abstract class NetWorkAbstactCallBack implements NetWorkCallBackBase
{
    /**
     * 向服务器请求失败
     */
    @Override
    public void onRequestServerFail(Activity mActivity)
    {
        if (mActivity != null)
        {
            ToastTools.showToast(mActivity, R.string.request_fail);
        }
    }

    /**
     * 服务器响应错误码
     */
    @Override
    public void onRequestServerResponseFail(Activity mActivity)
    {
        if (mActivity != null)
        {
            ToastTools.showToast(mActivity, R.string.request_fail);
        }
    }

    /**
     * 服务的响应错误
     */
    @Override
    public void onRequestServerResultFail(Activity mActivity, String resultMsg)
    {
        if (mActivity != null)
        {
            if (StringUtil.isEmpty(resultMsg))
            {
                ToastTools.showToast(mActivity, R.string.request_fail);
            }
            else
            {
                ToastTools.showToast(mActivity, resultMsg);
            }
        }
    }

    /**
     * 服务器响应数据正确处理
     * @param response
     */
    @Override
    public abstract void onResponseSuccess(String response);
}

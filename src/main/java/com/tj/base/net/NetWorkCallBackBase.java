package com.tj.base.net;

import android.app.Activity;

/**
 * @Title: NetWorkCallBackBase.java
 * @Description: 对网络请求的回调处理接口
 */
public interface NetWorkCallBackBase
{
    /**
     * 向服务器请求失败
     */
    void onRequestServerFail(Activity mActivity);

    /**
     * 服务器响应错误码
     */
    void onRequestServerResponseFail(Activity mActivity);

    /**
     * 服务的响应错误
     */
    void onRequestServerResultFail(Activity mActivity, String resultMsg);

    /**
     * 服务器响应数据正确处理
     * @param response
     */
    void onResponseSuccess(String response);
}

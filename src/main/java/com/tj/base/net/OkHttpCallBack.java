/*
 * Receives a POST request's start, its HTTP response, or one of two failure kinds.
 */
package com.tj.base.net;

import okhttp3.Response;

public interface OkHttpCallBack
{
    void onStart();
    
    void onResponse(final Response response);
    
    void onNetFailure();
    
    void onFailure();
}

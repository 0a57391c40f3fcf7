/*
 * Opens the address passed under url in the start bundle in a WebView with JavaScript enabled;
 * without a bundle, the WebView stays empty.
 */
package com.tj.newspaper;

import android.webkit.WebView;

import com.tj.base.uibase.activity.BaseActivity;

/**
 * 登录后的主页面，WebView加载登录页传来的url
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (bundle != null) {
            webView.loadUrl(bundle.getString("url"));
        }
    }

    @Override
    protected void addListener() {
    }
}

/*
 * Concrete BaseActivity, with a nested BaseFragment, that the tests use to reach the base classes'
 * protected data-loading, progress-dialog and fragment-switching methods through public wrappers.
 * The layout hooks give activity_main, and the view and listener hooks are empty, so starting a
 * Page runs only the base classes' own setup.
 */
package com.tj.newspaper;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.uibase.activity.BaseActivity;
import com.tj.base.uibase.fragment.BaseFragment;

import java.io.File;
import java.util.Map;

/** A screen of the app's kind, as the app's other screens would be built on BaseActivity. */
public class Page extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void addListener() {
    }

    public android.os.Bundle bundle() {
        // Exposes the protected bundle field of the base class.
        return bundle;
    }

    public void load(String url, Map<String, String> params, File file, String progressDes, NetWorkAbstactCallBack callBack) {
        if (file == null) {
            // A null file selects the plain request; any file selects the overload that uploads
            // it, as UpdateTest's upload test does.
            loadData(url, params, progressDes, callBack);
        } else {
            loadData(url, params, file, progressDes, callBack);
        }
    }

    public void progress(String msg, DialogInterface.OnCancelListener listener) {
        showProgressDialog(msg, true, true, listener);
    }

    public void progress(int msgId) {
        showProgressDialog(msgId);
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    public void show(Fragment fragment) {
        // android.R.id.content is the activity's root content frame, so the fragment fills the
        // screen.
        transFragment(android.R.id.content, fragment);
    }

    /** A part of a screen, on BaseFragment. */
    public static class Part extends BaseFragment {

        public boolean viewInitialised;

        @Override
        protected int getContentViewId() {
            return R.layout.activity_main;
        }

        @Override
        protected void initView() {
            // Set when the base fragment calls initView, so a test can see that the view setup
            // ran.
            viewInitialised = true;
        }

        public void load(String url, NetWorkAbstactCallBack callBack) {
            loadData(url, new java.util.HashMap<>(), callBack);
        }

        public void progress(String msg) {
            showProgressDialog(msg);
        }

        public void hideProgress() {
            hideProgressDialog();
        }

        public void show(Fragment fragment) {
            transFragment(R.id.webview, fragment);
        }
    }
}

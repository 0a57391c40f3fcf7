/*
 * Base page for the app's activities. It sets the subclass layout, keeps the launch Bundle, then
 * calls the subclass hooks initView and addListener in that order. It also keeps one reused
 * progress dialog and launches other pages with a Bundle under the shared extra key. Fragments are
 * swapped in a container by hiding the current one. It records every NetWorkUtil it creates so
 * that onDestroy can call onDestory on each. The context field is assigned inside onCreate, so the
 * dialog, network and navigation helpers only work once onCreate has run.
 */
package com.tj.base.uibase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.net.NetWorkUtil;
import com.tj.base.uibase.Constant;
import com.tj.base.uibase.dialog.RequestProgressDialogWrap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 所有页面的父类，集成fragmentActivity
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Bundle bundle;
	protected Activity context;
	private Fragment currentFragment;

	protected boolean isNeedTitle = true;
	private List<NetWorkUtil> netWorkUtils = new ArrayList<NetWorkUtil>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the subclass and is set before initView, so view lookups there
		// find it.
		setContentView(getContentViewId());
		// showProgressDialog, loadData and enterPageForResult all read context, so calling them
		// before this point hits a null context.
		context = this;
		// bundle stays null when the page was started without the extra, so subclasses must check
		// it before use.
		if(getIntent().getBundleExtra(Constant.START_ACTIVITY_PUTEXTRA) != null){
			this.bundle = getIntent().getBundleExtra(Constant.START_ACTIVITY_PUTEXTRA);
		}



		// isNeedTitle is read during onCreate, so a subclass must change it in a field initializer
		// or before calling super.onCreate.
		if(isNeedTitle){
			initTitleView();
		}

		initView();
		addListener();
	}

	/* 标题栏组件初始化*/
	private void initTitleView(){
	}

	protected String getViewTitle() {
		return "";
	}

	protected abstract int getContentViewId();

	protected abstract void initView();

	protected abstract void addListener();



	/**
	 * One dialog is shared by every showProgressDialog overload. A null value means none exists
	 * since the last hideProgressDialog.
	 */
	ProgressDialog progressDialog;

	protected void showProgressDialog(int msgId) {
		showProgressDialog(context.getResources().getString(msgId));
	}

	protected void showProgressDialog(int msgId, boolean isCancelable, boolean touchOutSideCancle) {
		showProgressDialog(context.getResources().getString(msgId), isCancelable, touchOutSideCancle);
	}

	protected void showProgressDialog(int msgId, boolean isCancelable, boolean touchOutSideCancle, DialogInterface.OnCancelListener mOnCancelListener) {
		showProgressDialog(context.getResources().getString(msgId), isCancelable, touchOutSideCancle, mOnCancelListener);
	}

	protected void showProgressDialog(String msg) {
		// The message is used only when the dialog is created. A second call while it exists shows
		// the old dialog with its old message.
		if (progressDialog == null)
			progressDialog = RequestProgressDialogWrap.createProgressDialog(context, msg, false);

		RequestProgressDialogWrap.showProgressDialog(progressDialog);
	}

	protected void showProgressDialog(String msg, boolean isCancelable, boolean touchOutSideCancle) {
		// isCancelable likewise takes effect only at creation, while touch-outside cancelling is
		// applied on every call.
		if (progressDialog == null)
			progressDialog = RequestProgressDialogWrap.createProgressDialog(context, msg, isCancelable);

		// The wrapper returns null when given a null context, hence the check before configuring.
		if (progressDialog != null)
			progressDialog.setCanceledOnTouchOutside(touchOutSideCancle);

		RequestProgressDialogWrap.showProgressDialog(progressDialog);
	}

	protected void showProgressDialog(String msg, boolean isCancelable, boolean touchOutSideCancle, DialogInterface.OnCancelListener mOnCancelListener) {
		if (progressDialog == null)
			progressDialog = RequestProgressDialogWrap.createProgressDialog(context, msg, isCancelable);

		if (progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(touchOutSideCancle);
			progressDialog.setOnCancelListener(mOnCancelListener);
		}

		RequestProgressDialogWrap.showProgressDialog(progressDialog);
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			RequestProgressDialogWrap.dismissProgressDialog(progressDialog);
			// Cleared so the next show builds a new dialog carrying the new message and flags.
			progressDialog = null;
		}
	}

	/**
	 * 访问网络
	 * @param url 地址
	 * @param params   参数
	 */
	protected void loadData(String url, Map<String, String> params, String progressDes, NetWorkAbstactCallBack callBack) {
		NetWorkUtil netWorkUtil = new NetWorkUtil(context);
		netWorkUtil.loadData(url, params, progressDes, callBack);
		// Kept so onDestroy can call onDestory on it. The list grows by one per request until the
		// page is destroyed.
		netWorkUtils.add(netWorkUtil);
	}
	/**
	 * 访问网络
	 * @param url 地址
	 * @param params   参数
	 * @param callBack  访问接口的返回
	 */
	protected void loadData(String url, Map<String, String> params, NetWorkAbstactCallBack callBack) {
		loadData(url, params, null,  callBack);
	}


	protected void loadData(String url, Map<String, String> params, int msgId, NetWorkAbstactCallBack callBack) {
		loadData(url, params, context.getResources().getString(msgId),  callBack);
	}

	/**
	 * 访问网络（用表单提交方式，多用于上传文件等）
	 * @param url 地址
	 * @param params   参数
	 * @param callBack  访问接口的返回
	 */
	protected void loadData(String url, Map<String, String> params, File file, String progressDes, NetWorkAbstactCallBack callBack) {
		NetWorkUtil netWorkUtil = new NetWorkUtil(context);
		netWorkUtil.loadData(url, params, file, progressDes, callBack);
		netWorkUtils.add(netWorkUtil);
	}



	/**
	 * 通过类名启动Activity
	 *
	 */
	public void enterPage(Class<?> cla) {
		if (cla != null) {
			enterPage(cla, null);
		}
	}

	/**
	 * 通过类名启动Activity，并且含有Bundle数据
	 *
	 */
	public void enterPage(Class<?> cla, Bundle bundle) {
		if (cla != null) {
			// Request code 0 makes enterPageForResult fall back to a plain startActivity.
			enterPageForResult(cla, bundle, 0);
		}

	}

	/**
	 * 通过类名启动Activity
	 *执行onActivityResult()回调
	 */
	public void enterPageForResult(Class<?> cla, int requestCode) {
		if (cla != null) {
			enterPageForResult(cla, null, requestCode);
		}
	}

	/**
	 * 通过类名启动Activity，并且含有Bundle数据
	 * 执行onActivityResult()回调
	 *
	 */
	public void enterPageForResult(Class<?> cla, Bundle bundle, int requestCode) {
		if (cla != null) {
			Intent intent = new Intent(context, cla);
			if (bundle != null) {

				intent.putExtra(Constant.START_ACTIVITY_PUTEXTRA, bundle);
			}
            // Only positive codes start for a result. For example, 0 or -1 go through
            // startActivity, and no onActivityResult follows.
            if(requestCode > 0)
			    startActivityForResult(intent, requestCode);
            else
                startActivity(intent);
		}
	}


	/**
	 * 添加或显示碎片
	 *
	 * */
	protected void transFragment(int id, Fragment fragment) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ts = fm.beginTransaction();
		// The first call for a fragment adds it to container id. Later calls only unhide it, so
		// each fragment is added once and hidden ones keep their views.
		if (!fragment.isAdded()) {
			if (currentFragment != null)
				ts.hide(currentFragment);
			ts.add(id, fragment);
			ts.show(fragment);
		} else {
			if (currentFragment != null)
				ts.hide(currentFragment);
			ts.show(fragment);
		}
		// Remembered so that the next call hides it.
		currentFragment = fragment;

		ts.commit();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy. Each tracked NetWorkUtil gets onDestory, then the list is
		// emptied.
		if (netWorkUtils != null && netWorkUtils.size() > 0) {
			for (int i = 0; i < netWorkUtils.size(); i++) {
				netWorkUtils.get(i).onDestory();
			}
			netWorkUtils.clear();
		}
	}
}

/*
 * Serves as a base for fragments: subclasses supply a layout ID and an initView hook, and
 * onCreateView inflates that layout, records the host activity in context and then calls initView.
 * The helpers below rely on that context, so they belong after onCreateView. Each instance keeps
 * one progress dialog, one lazily built NetWorkUtil and the child fragment it last showed, and
 * reuses them across calls. Navigation helpers funnel into enterPageForResult, which picks a plain
 * start or a start for result from the request code. transFragment swaps child fragments in a
 * container by hiding and showing them rather than replacing them.
 */
package com.tj.base.uibase.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.net.NetWorkUtil;
import com.tj.base.uibase.Constant;
import com.tj.base.uibase.dialog.RequestProgressDialogWrap;

import java.util.Map;

public abstract class BaseFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; null until then.
     */
    protected View fragmentView;
    /**
     * Host activity captured in onCreateView; the getResources and Intent calls below dereference
     * it, so calling them before onCreateView throws NullPointerException.
     */
    protected Activity context;
    /**
     * Created on the first loadData and reused for every later request of this fragment.
     */
    private NetWorkUtil netWorkUtil;
    /**
     * Shared by every showProgressDialog overload; a non-null value means a dialog from an earlier
     * show is still held and will be reused.
     */
    ProgressDialog progressDialog;
    /**
     * Child fragment most recently shown by transFragment, hidden on the next switch.
     */
    private Fragment currentFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself; attaching here as well would give the view two parents.
        fragmentView = inflater.inflate(getContentViewId(), container, false);
        context = getActivity();
        // initView runs only after fragmentView and context are set, so subclasses can look up
        // views on fragmentView and use context there.
        initView();
        return fragmentView;
    }

    /**
     * 获取内容view的布局ID
     */
    protected abstract int getContentViewId();

    /**
     * 在onCreateView中布局加载完成后调用（主要用来初始化）
     */
    protected abstract void initView();


    /**
     * Resolves the string resource through context and then delegates; msgId must name a string
     * resource or getString throws Resources.NotFoundException.
     */
    protected void showProgressDialog(int msgId) {
        showProgressDialog(context.getResources().getString(msgId));
    }

    protected void showProgressDialog(int msgId, boolean isCancelable, boolean touchOutSideCancle) {
        showProgressDialog(context.getResources().getString(msgId), isCancelable, touchOutSideCancle);
    }

    protected void showProgressDialog(int msgId, boolean isCancelable, boolean touchOutSideCancle,
            DialogInterface.OnCancelListener mOnCancelListener) {
        showProgressDialog(context.getResources().getString(msgId), isCancelable, touchOutSideCancle,
                mOnCancelListener);
    }

    /**
     * A dialog is created only when none is held; if one is still held from an earlier call, it is
     * shown again and this msg is not applied to it.
     */
    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = RequestProgressDialogWrap.createProgressDialog(context, msg, false);
        }
        RequestProgressDialogWrap.showProgressDialog(progressDialog);
    }

    /**
     * The cancel flags are applied only when a new dialog is created and the wrapper returned a
     * non-null one; a held dialog keeps the flags it was created with.
     */
    protected void showProgressDialog(String msg, boolean isCancelable, boolean touchOutSideCancle) {
        if (progressDialog == null) {
            progressDialog = RequestProgressDialogWrap.createProgressDialog(context, msg, isCancelable);
            if (progressDialog != null) {
                progressDialog.setCanceledOnTouchOutside(touchOutSideCancle);
            }
        }
        RequestProgressDialogWrap.showProgressDialog(progressDialog);
    }

    protected void showProgressDialog(String msg, boolean isCancelable, boolean touchOutSideCancle,
            DialogInterface.OnCancelListener mOnCancelListener) {
        // The cancel listener is likewise attached only to a newly created dialog.
        if (progressDialog == null) {
            progressDialog = RequestProgressDialogWrap.createProgressDialog(context, msg, isCancelable);
            if (progressDialog != null) {
                progressDialog.setCanceledOnTouchOutside(touchOutSideCancle);
                progressDialog.setOnCancelListener(mOnCancelListener);
            }
        }
        RequestProgressDialogWrap.showProgressDialog(progressDialog);
    }

    /**
     * Dismisses and drops the held dialog so the next showProgressDialog builds a fresh one with
     * its own message and flags; with no dialog held it does nothing.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            RequestProgressDialogWrap.dismissProgressDialog(progressDialog);
            progressDialog = null;
        }
    }

    /**
     * 加载数据，交给NetWorkUtil处理
     *
     * @param url 请求地址
     * @param params 网络请求参数
     * @param progressDes 网络请求数据进度提示语
     * @param callBack 网络请求失败或成功之后的回调
     */
    protected void loadData(String url, Map<String, String> params, String progressDes,
            NetWorkAbstactCallBack callBack) {
        // Lazy creation uses context, so the first loadData must come after onCreateView.
        if (netWorkUtil == null) {
            netWorkUtil = new NetWorkUtil(context);
        }
        netWorkUtil.loadData(url, params, progressDes, callBack);
    }

    /**
     * 加载数据，这里进度框不指定进度描述
     *
     * @param url 请求地址
     * @param params 网络请求参数
     * @param callBack 网络请求失败或成功之后的回调
     */
    protected void loadData(String url, Map<String, String> params, NetWorkAbstactCallBack callBack) {
        loadData(url, params, null, callBack);
    }

    /**
     * 加载数据，进度描述取自字符串资源
     *
     * @param url 请求地址
     * @param params 网络请求参数
     * @param msgId 进度描述资源ID
     * @param callBack 网络请求失败或成功之后的回调
     */
    protected void loadData(String url, Map<String, String> params, int msgId,
            NetWorkAbstactCallBack callBack) {
        loadData(url, params, context.getResources().getString(msgId), callBack);
    }

    /**
     * 进入另外一个界面(不要求处理结果)
     *
     * @param cla 要进入的Activity类
     */
    public void enterPage(Class<?> cla) {
        if (cla != null) {
            enterPage(cla, null);
        }
    }


    /**
     * 供子类调用的方法
     *
     * @param cla 要进入的Activity类
     * @param bundle 设置初始化数据
     */
    public void enterPage(Class<?> cla, Bundle bundle) {
        if (cla != null) {
            // A request code of 0 makes enterPageForResult use a plain startActivity, so no result
            // comes back.
            enterPageForResult(cla, bundle, 0);
        }
    }

    /**
     * 供子类调用的方法
     *
     * @param cla 要进入的Activity类
     * @param requestCode 传入的请求码 ,若 requestCode大于0则此方法为需要产生的界面处理结果
     */
    public void enterPageForResult(Class<?> cla, int requestCode) {
        if (cla != null) {
            enterPageForResult(cla, null, requestCode);
        }
    }

    /**
     * 跳转操作的真正实现
     *
     * @param cla 要进入的Activity类
     * @param bundle 设置初始化数据
     * @param requestCode 传入的请求码 ,若 requestCode大于0则此方法为需要产生的界面处理结果
     */
    public void enterPageForResult(Class<?> cla, Bundle bundle, int requestCode) {
        if (cla != null) {
            Intent intent = new Intent(context,cla);
            if (bundle != null) {
                // The target Activity must read its data from the same START_ACTIVITY_PUTEXTRA extra.
                intent.putExtra(Constant.START_ACTIVITY_PUTEXTRA, bundle);
            }
            // Only positive codes ask for a result: 1, for example, calls startActivityForResult
            // and the reply reaches this fragment's onActivityResult, while 0 or -1 starts the
            // activity with no result.
            if (requestCode > 0) {
                startActivityForResult(intent, requestCode);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * 子fragment切换：隐藏当前fragment，未添加的先添加到容器中，再显示目标fragment
     *
     * @param id 容器id
     * @param fragment 目标fragment
     */
    protected void transFragment(int id, Fragment fragment) {
        // The child manager makes the switched fragments children of this fragment, so id must
        // name a container inside fragmentView.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        // 判断是否是添加事件
        if (!fragment.isAdded()) {
            // 如果当前的fragmet不为null
            if (currentFragment != null) {
                ts.hide(currentFragment);
            }
            ts.add(id, fragment);
            ts.show(fragment);
        } else {
            // 另外一种就是,当前界面已插入资源但是没有显示,,所以只需要进行一个显示动作
            if (currentFragment != null) {
                ts.hide(currentFragment);
            }
            ts.show(fragment);
        }
        // Recorded before commit; commit only schedules the transaction, and after the host's
        // state is saved it throws IllegalStateException.
        currentFragment = fragment;
        ts.commit();
    }
}

/*
 * Drives a login screen. On start it requests a captcha token and an app update check, and on a
 * login click it checks the three fields locally before posting the credentials with that token.
 * The token returned by GET_CODE is kept in netCode and reused by the login request, so a login
 * can only proceed after a token has arrived. A successful login opens MainActivity with a home
 * URL carrying the user's name, id and role, then closes this screen. When the server reports a
 * newer version, a dialog offers a download; accepting it asks for storage permission through
 * AndPermission and then hands downAppUrl to DownLoadUtil, which onDestroy releases.
 */
package com.tj.newspaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.base.fresco.SimpleImageView;
import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.net.interfaceurl.InterfaceResultParser;
import com.tj.base.net.interfaceurl.InterfaceUrlDefine;
import com.tj.base.uibase.Constant;
import com.tj.base.uibase.activity.BaseActivity;
import com.tj.base.uibase.dialog.DialogCustom;
import com.tj.base.utils.DeviceInfoUtil;
import com.tj.base.utils.LogApp;
import com.tj.base.utils.OnClickLimitListener;
import com.tj.base.utils.StringUtil;
import com.tj.base.utils.ToastTools;
import com.tj.base.vo.CommonResultBody;
import com.tj.newspaper.vo.UserVo;
import com.tj.newspaper.vo.UserVoBody;
import com.tj.newspaper.vo.VersionInfoVo;
import com.tj.newspaper.vo.VersionInfoVoBody;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;

public class UserLoginActivity  extends BaseActivity {

    private EditText etName,etPwd, etCode;
    private SimpleImageView ivCode;
    private TextView tvLogin;

    //从权限设置页返回的请求码
    private final int REQUEST_CODE_PERMISSION_SETTING = 100;
    /**
     * An empty netCode means no captcha token is held, and checkInputInfo then refuses to log in.
     * downAppUrl is set by checkUpdate before the update dialog appears, and the permission
     * listener reads it later.
     */
    private String netCode="",downAppUrl="";
    /**
     * Created on the first permission grant and reused on later grants.
     */
    private DownLoadUtil downLoadUtil;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Views must be bound before getCode and checkUpdate run, because their callbacks touch
        // ivCode.
        etName=(EditText)findViewById(R.id.et_name);
        etPwd=(EditText)findViewById(R.id.et_pwd);
        etCode=(EditText)findViewById(R.id.et_code) ;
        ivCode=(SimpleImageView)findViewById(R.id.iv_code);
        tvLogin=(TextView)findViewById(R.id.tv_login);

        // Both requests start together, and nothing here depends on which reply arrives first.
        getCode();
        checkUpdate();
    }

    @Override
    protected void addListener() {
        tvLogin.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                checkInputInfo();
            }
        });

        //点击变换验证码
        ivCode.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                // The image stays disabled until one of getCode's callbacks re-enables it, so taps
                // while a request is pending are ignored.
                ivCode.setEnabled(false);
                getCode();
            }
        });
    }


    /**
     * 获取验证码
     * **/
    private void getCode(){

        loadData(InterfaceUrlDefine.GET_CODE, new HashMap<String, String>(), new NetWorkAbstactCallBack() {
            @Override
            public void onResponseSuccess(String response) {
                CommonResultBody resultBody=InterfaceResultParser.getResultBody(InterfaceUrlDefine.GET_CODE,response);
                if(resultBody!=null){
                    // A non-empty code becomes the token, and the image URL is built from it, e.g.
                    // base URL + "/Account/VerificationCodes?guid=" + token. An empty code clears
                    // netCode. A null body leaves the previous token in place.
                    if(!StringUtil.isEmpty(resultBody.getCode())){
                        netCode=resultBody.getCode();
                        String strImageUrl = Constant.getDataBaseInterfaceUrl()+"/Account/VerificationCodes?guid="+resultBody.getCode();
                        ivCode.setImageURI(strImageUrl);

                    }else{
                        netCode="";
                    }
                }

                // Re-enabled on every success path, including a null body.
                ivCode.setEnabled(true);

            }

            // Each failure path calls super first and then re-enables the image, so a failed
            // request never leaves it stuck disabled.
            @Override
            public void onRequestServerFail(Activity activity) {
                super.onRequestServerFail(activity);
                ivCode.setEnabled(true);
            }

            @Override
            public void onRequestServerResponseFail(Activity activity) {
                super.onRequestServerResponseFail(activity);
                ivCode.setEnabled(true);
            }

            @Override
            public void onRequestServerResultFail(Activity activity, String resultMsg) {
                super.onRequestServerResultFail(activity, resultMsg);
                ivCode.setEnabled(true);
            }
        });


    }


    /**
     * 数据验证
     * **/
    private void checkInputInfo(){

        // Name, password and code are checked in that order; the first empty one shows a toast and
        // stops. Because of trim, whitespace-only input counts as empty. With no token held, a
        // captcha error is shown even if the user typed a code.
        String strName=etName.getText().toString().trim();
        if(StringUtil.isEmpty(strName)){
            ToastTools.showToast(context,"请输入用户名");
        }else{
            String strPwd=etPwd.getText().toString().trim();
            if(StringUtil.isEmpty(strPwd)){
                ToastTools.showToast(context,"请输入密码");
            }else{
                String strCode=etCode.getText().toString().trim();
                if(StringUtil.isEmpty(strCode)){
                    ToastTools.showToast(context,"请输入验证码");
                }else{
                    if(StringUtil.isEmpty(netCode)){
                        ToastTools.showToast(context,"验证码输入有误");
                    }else{
                        login(strName,strPwd,strCode);
                    }
                }
            }
        }

    }


    /**
     * 验证验证码
     * **/
    private void checkCode(final String strName,final String strPwd,final String strCode){
        // Sends the held token with the typed code. A result code of "0" counts as accepted, and
        // any other code or a null body shows an error. On acceptance nothing further happens
        // here.
        HashMap<String,String> body=new HashMap<>();
        body.put("guid",netCode);
        body.put("code",strCode);
        loadData(InterfaceUrlDefine.CHECK_CODE, body, new NetWorkAbstactCallBack() {
            @Override
            public void onResponseSuccess(String response) {
                CommonResultBody resultBody=InterfaceResultParser.getResultBody(InterfaceUrlDefine.CHECK_CODE, response);
                if(resultBody!=null){
                    if(!"0".equals(resultBody.getCode())){
                        ToastTools.showToast(context,"验证码错误");
                    }
                }else{
                    ToastTools.showToast(context,"验证码错误");
                }
            }
        });



    }

    /**
     * 登陆数据请求
     * **/
    private void login(final String strName, final String strPwd, final String strCode){
        // The server matches the typed code against the captcha identified by guid in the same
        // request.
        HashMap<String,String> body=new HashMap<>();
        body.put("guid",netCode);
        body.put("code",strCode);
        body.put("Username",strName);
        body.put("Password",strPwd);
        // This loadData variant takes a loading message that is shown while the request runs.
        loadData(InterfaceUrlDefine.USER_LOGIN, body,"登陆中……", new NetWorkAbstactCallBack() {
            @Override
            public void onResponseSuccess(String response) {
                // The cast assumes the parser returns a UserVoBody for USER_LOGIN.
                Object object=InterfaceResultParser.getResultBody(InterfaceUrlDefine.USER_LOGIN, response);
                if(object!=null){
                    UserVoBody resultBody=(UserVoBody)object;
                    // "0" with a non-empty userId means success, and "0" without a userId is
                    // treated as a failure. "-3" means a stale or wrong captcha. "-2" and every
                    // other code report bad credentials.
                    if("0".equals(resultBody.getCode())){
                        UserVo userVo=resultBody.getInfo();
                        if(!StringUtil.isEmpty(userVo.getUserId())){
                            ToastTools.showToast(context,"登陆成功");
                            Bundle bundle=new Bundle();
                            // Each value passes through Uri.encode so that characters such as & or
                            // = cannot break the query; for example, the name "a b" becomes
                            // "a%20b".
                            String strUrl="userName="+Uri.encode(strName)+"&userId="+Uri.encode(userVo.getUserId())+"&userType="+Uri.encode(userVo.getRoleType());
                            bundle.putString("url", Constant.getDataBaseHomeUrl()+"/#/send?"+strUrl);
                            enterPage(MainActivity.class,bundle);
                            // Finishing removes the login screen, so going back from MainActivity
                            // does not return to it.
                            finish();
                        }else{
                            ToastTools.showToast(context,"登陆失败，请重试");
                        }
                    }else if("-2".equals(resultBody.getCode())){
                        ToastTools.showToast(context,"用户名或密码错误");
                    }else if("-3".equals(resultBody.getCode())){
                        ToastTools.showToast(context,"验证码错误或过时");
                        // A fresh captcha is fetched, because the rejected token cannot be reused
                        // on the next attempt.
                        getCode();
                    }else{
                        ToastTools.showToast(context,"用户名或密码错误");
                    }
                }else{
                    // A null parse result is treated as a generic failure rather than a credential
                    // error.
                    ToastTools.showToast(context,"登陆失败，请重试");
                }
            }
        });
    }




    /**
     * 版本更新
     * **/
    private void checkUpdate(){
            HashMap<String,String> body=new HashMap<>();
            loadData(InterfaceUrlDefine.CHECK_APP_UPDATE, body, new NetWorkAbstactCallBack() {
                @Override
                public void onResponseSuccess(String response) {
                    Object object=InterfaceResultParser.getResultBody(InterfaceUrlDefine.CHECK_APP_UPDATE,response);
                    if(object!=null){
                        VersionInfoVoBody resultBody=(VersionInfoVoBody)object;
                        // An update is considered only when the code is "0" and the data is
                        // present.
                        if(resultBody!=null&& "0".equals(resultBody.getCode()) && resultBody.getData()!=null){
                            VersionInfoVo versionInfoVo=resultBody.getData();
                            // The installed version code is compared with the server's verCode
                            // parsed as an int. For example, local 5 against "6" shows the dialog,
                            // while "5" shows nothing. An empty download URL also suppresses the
                            // dialog.
                            int localCode= DeviceInfoUtil.getVersionCode(context);
                            int newCode= StringUtil.string2int(versionInfoVo.getVerCode());
                            if(localCode<newCode && !StringUtil.isEmpty(versionInfoVo.getVerUrl())){
                                downAppUrl=versionInfoVo.getVerUrl();
                                LogApp.i("url","url===="+versionInfoVo.getVerUrl());
                                // This default text is used when the server sends no description.
                                String update="当前有新版本，是否下载？";
                                if(!StringUtil.isEmpty(versionInfoVo.getVerDesc())){
                                    update=versionInfoVo.getVerDesc();
                                }
                                // The left button finishes the activity, so declining the update
                                // also leaves the login screen. The right button starts the
                                // permission flow that leads to the download.
                                DialogCustom.showDoubleDialog(context, "版本更新提示", update,
                                        "狠心退出", "立即下载", new DialogCustom.CustomDialogDouble() {
                                            @Override
                                            public void rightButtonClicked() {
                                                checkPermission();
                                            }

                                            @Override
                                            public void leftButtonClicked() {
                                                finish();
                                            }
                                        });
                            }

                        }
                    }
                }
            });
    }


    /**
     * 检查运行权限
     * **/
    private void checkPermission(){
        // Requests the storage permission group. Results go to permissionListener, and when a
        // rationale is due, the library's own rationale dialog is shown to the user.
        AndPermission.with(this)
                .permission(Permission.STORAGE)
                .callback(permissionListener)
                .rationale(new RationaleListener() { // 此对象定制
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 自定义对话框。
                        AndPermission.rationaleDialog(UserLoginActivity.this, rationale).show();
                    }
                })
                .start();

    }

    /**
     * 获取权限
     * **/
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Created here on the first grant only.
            if(downLoadUtil==null){
                downLoadUtil=new DownLoadUtil(context);
            }
            // downAppUrl was set by checkUpdate before its dialog led to this point.
            downLoadUtil.downLoadApk(downAppUrl);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (AndPermission.hasAlwaysDeniedPermission(UserLoginActivity.this, deniedPermissions)) {

                AndPermission.defaultSettingDialog(UserLoginActivity.this, REQUEST_CODE_PERMISSION_SETTING).show();
            }else{
                DialogCustom.showDoubleDialog(context, "提示", "权限申请失败是否重新申请？", "否（退出应用）", "是", new DialogCustom.CustomDialogDouble() {
                    @Override
                    public void rightButtonClicked() {
                        checkPermission();
                    }

                    @Override
                    public void leftButtonClicked() {
                        finish();
                    }
                });
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from settings, the permission check runs again, so the listener sees the
        // new grant state and can start the download.
        if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {

            checkPermission();
            // Check multiple permission again after user grant it from system setting.
        }
    }
    @Override
    protected void onDestroy() {
        // The downloader is released before super.onDestroy, and only if a grant ever created it.
        if(downLoadUtil!=null){
            downLoadUtil.onDestroy();
        }
        super.onDestroy();
    }
}

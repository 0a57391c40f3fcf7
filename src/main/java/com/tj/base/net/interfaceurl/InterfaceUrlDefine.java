package com.tj.base.net.interfaceurl;

/**
 * 接口信息定义，url
 */
public interface InterfaceUrlDefine {
    // 用户登录
    String USER_LOGIN = "/account/login";
    // 获取验证码
    String GET_CODE = "/Account/GetGuid";
    // 验证验证码
    String CHECK_CODE = "/Account/Verifications";
    // 上传文件
    String UPLOAD_FILE = "/PhoneUpload/Upload";
    // 检查版本信息
    String CHECK_APP_UPDATE = "/PhoneCreate/GetAppVersion";
}

package com.qihoo360.homecamera.mobile.callback;

import android.content.Context;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * 将手机注册页面通过回调接口传出去
 *
 */
public interface SmsRegUiHandler {

    /**
     * @return just like android.content.Context#getApplicationContext()
     */
    Context getApplicationContext();

    /**
     * 获取验证码接口调用成功,通知用户短信已下发
     */
    public void handleSMSRequestSuccess();

    /**
     * 认证错误
     *
     * @param error     错误码
     * @param errorInfo 错误信息
     */
    public void handleAuthError(int error, String errorInfo);

    /**
     * 提交错误
     *
     * @param flag      标志
     * @param error     错误码
     * @param errorInfo 错误信息
     */
    public void handleCommitError(int flag, int error, String errorInfo);

    /**
     * 获取验证码错误
     *
     * @param flag      标志
     * @param error     错误码
     * @param errorInfo 错误信息
     */
    public void handleGetCaptchaError(int flag, int error, String errorInfo);

    /**
     * 用户注册成功
     *
     * @param tokenInfo   配置信息
     * @param qid         qid
     * @param rawUsername 帐号名
     * @param userName    昵称
     * @param avatar      头像路径
     */
    void handleRegSuccess(UserTokenInfo tokenInfo, String qid, String rawUsername, String userName, String avatar);

}

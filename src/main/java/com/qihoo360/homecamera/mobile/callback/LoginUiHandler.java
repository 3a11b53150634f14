package com.qihoo360.homecamera.mobile.callback;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Callbacks a login flow reports to its UI. The captcha steps go from onNeedCaptcha to
 * showCaptchaView or handleCaptchaError, and getUserCaptcha supplies the typed text.
 */
public interface LoginUiHandler {

    /**
     * @return just like android.content.Context#getApplicationContext()
     */
    Context getApplicationContext();

    /**
     * 通知获取图形验证码中
     */
    public void onNeedCaptcha();

    /**
     * 请求图形验证码失败
     *
     * @param type 错误类型
     */
    public void handleCaptchaError(int type);

    /**
     * 请求图形验证码成功，可以显示图形验证码对话框
     *
     * @param img 图形验证码图片的bitmap
     */
    public void showCaptchaView(Bitmap img);

    /**
     * 提交图形验证码成功，说明图形验证码属于正确状态，登录失败也是非图片验证码原因引起
     */
    public void handleCaptchaSuccess();

    /**
     * 登录成功
     *
     * @param tokenInfo UserTokenInfo
     * @param qId       qId
     * @param userName  用户名
     * @param nick      昵称
     * @param avatar    头像路径
     */
    public void handleLoginSuccess(UserTokenInfo tokenInfo, String qId, String userName, String nick,
                                   String avatar, String accountToken);

    /**
     * 错误处理
     *
     * @param error 错误码
     * @param type  错误类型
     * @param msg   错误信息
     */
    public void handleLoginError(int error, int type, String msg);

    /**
     * @return 图形验证码
     */
    public String getUserCaptcha();

    /**
     * Called with the account that needs a dynamic password.
     */
    public void handleNeedDynamicPwd(String account);
}

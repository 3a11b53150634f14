/*
 * Drives SMS registration in two steps and reports each outcome to an SmsRegUiHandler.
 * doCommandGetCaptcha asks DownSmsRegister to send a code to a phone. doCommandCommitCaptcha then
 * submits the code on that same register object, so it must follow a get request. A successful
 * commit refreshes the user through RefreshUser; refresh success saves the session, logs in
 * through GlobalManager and calls authorize, whose result comes back through onAuthSuccess or
 * onAuthFailed. Two pending flags block repeat requests until a callback clears them.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.Application;
import android.content.Context;

import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.homecamera.mobile.callback.SmsRegUiHandler;
import com.qihoo360.homecamera.mobile.entity.CamUserInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

public class SmsRegUtil extends AuthorizeUtil {

    /**
     * Set while a get-captcha request runs. It is cleared by each mGetCaptchaListener callback
     * except onRegWrongCaptcha.
     */
    private boolean mRegPending = false;
    /**
     * Set while a commit runs. It is cleared by commit errors and by the refresh callbacks, but
     * not by onRegSuccess, since a refresh still follows that.
     */
    private boolean mCommitCaptchaPending = false;
    private Context mContext;
    private ClientAuthKey mClientAuthKey;
    DownSmsRegister mRegister;
    RefreshUser mRefreshUser;
    SmsRegUiHandler mUiHandler;

    public SmsRegUtil(SmsRegUiHandler uiHandler, ClientAuthKey clientAuthKey) {
        super(uiHandler.getApplicationContext());
        mUiHandler = uiHandler;

        mClientAuthKey = clientAuthKey;
        mContext = mUiHandler.getApplicationContext();
        // mRefreshListener is already set here, because field initializers run right after
        // super(...) and before this body.
        mRefreshUser = new RefreshUser(mContext, mClientAuthKey, mContext.getMainLooper(),
                mRefreshListener);
    }

    @Override
    public void onAuthFailed(int errno, final String errmsg) {
        mUiHandler.handleAuthError(errno, errmsg);
    }

    @Override
    protected void onAuthSuccess(final UserTokenInfo token, final String smsg, final String pic,
            final String limitMsg, final String auc, final String extra) {
        mUiHandler.handleRegSuccess(token, smsg, pic, limitMsg, auc);
    }

    /**
     * Resets both flags and drops the register, so the next doCommandGetCaptcha builds a new
     * DownSmsRegister.
     */
    public void cleanData() {
        mRegPending = false;
        mCommitCaptchaPending = false;
        mRegister = null;
    }

    public void doCommandGetCaptcha(String phone, String account) {
        if (!mRegPending) {
            mRegPending = true;
            if (mRegister == null) {
                mRegister = new DownSmsRegister(mContext, mClientAuthKey, mGetCaptchaListener);
            }

            // The listener is set again on every call because a reused mRegister may still hold
            // mCommitCaptchaListener from an earlier commit.
            mRegister.setRegisterListener(mGetCaptchaListener);
            mRegister.register(phone, account);
        }
    }

    public void doCommandCommitCaptcha(String captcha) {
        if (!mCommitCaptchaPending) {
            mCommitCaptchaPending = true;
            // A commit needs the register made by doCommandGetCaptcha. The listener is swapped so
            // the result reaches mCommitCaptchaListener.
            if (mRegister != null) {
                mRegister.setRegisterListener(mCommitCaptchaListener);
                mRegister.register(captcha);
            }
        }
    }

    private IRefreshListener mRefreshListener = new IRefreshListener() {

        @Override
        public void onInvalidQT(String errorMessage) {
            mCommitCaptchaPending = false;
            mUiHandler.handleCommitError(-1, -1, errorMessage);
        }

        @Override
        public void onRefreshError(int errType, int errCode, String msg) {
            mCommitCaptchaPending = false;
            mUiHandler.handleCommitError(errType, errCode, msg);
        }

        @Override
        public void onRefreshSuccess(UserTokenInfo tokenInfo) {
            // The qid and session are stored in Preferences before tokenInfo is checked for null.
            // Login and the AccUtil token happen only for a non-null token, but authorize runs in
            // both cases.
            CamUserInfo camUserInfo = new CamUserInfo();
            camUserInfo.setUserInfo2Me(tokenInfo);
            Preferences.setLoginSucccQidAndSessionId(camUserInfo.qidAndSessionId2Json());
            mCommitCaptchaPending = false;
            if (tokenInfo != null) {
                GlobalManager.getInstance().init((Application) Utils.context);
                GlobalManager.getInstance().login();
                AccUtil.getInstance().setUserToken(tokenInfo);
            }

            authorize(tokenInfo);
        }
    };

    private final IDownSmsRegListener mGetCaptchaListener = new IDownSmsRegListener() {

        @Override
        public void onRegError(int errType, int errCode, String msg) {
            mRegPending = false;
            mUiHandler.handleGetCaptchaError(errType, errCode, msg);
        }

        @Override
        public void onRegNeedCaptcha() {
            // Clears the flag without telling the UI; the same holds for success and timeout.
            mRegPending = false;
        }

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            mRegPending = false;
        }

        @Override
        public void onRegWaitSmsTimtout() {
            mRegPending = false;
        }

        @Override
        public void onRegWrongCaptcha(int errType, int errCode, String msg) {
        }

        @Override
        public void onSMSRequestSuccess(boolean hasSmsSuc) {
            mRegPending = false;
            mUiHandler.handleSMSRequestSuccess();
        }
    };

    private final IDownSmsRegListener mCommitCaptchaListener = new IDownSmsRegListener() {

        @Override
        public void onRegError(int errType, int errCode, String msg) {
            mCommitCaptchaPending = false;
            mUiHandler.handleCommitError(errType, errCode, msg);
        }

        @Override
        public void onRegNeedCaptcha() {
            mCommitCaptchaPending = false;
        }

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            // Hands the returned token's u, q and t values to RefreshUser. mCommitCaptchaPending
            // stays set until mRefreshListener answers.
            mRefreshUser.refresh(info.u, info.q, info.t, null, "m");
        }

        @Override
        public void onRegWaitSmsTimtout() {
            mCommitCaptchaPending = false;
        }

        @Override
        public void onRegWrongCaptcha(int errType, int errCode, String msg) {
            mCommitCaptchaPending = false;
            mUiHandler.handleCommitError(errType, errCode, msg);
        }

        @Override
        public void onSMSRequestSuccess(boolean hasSmsSuc) {
        }
    };
}

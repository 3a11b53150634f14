// Stand-in for the 360 account SDK (sign-in service, not available here): signs an account in with its password, answering on the given looper.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

public class Login {

    private final Handler mHandler;
    private final ILoginListener mListener;

    public Login(Context context, ClientAuthKey authKey, Looper looper, ILoginListener listener) {
        mHandler = new Handler(looper);
        mListener = listener;
    }

    /**
     * @param account    phone number (with or without its country code) or user name
     * @param sc         id of the image captcha answered, or empty
     * @param cc         the typed captcha, or empty
     * @param dynamicPwd whether the password is a one-time code (the stand-in has none)
     * @param type       kind of token asked for
     */
    public void login(String account, String password, String sc, String cc, boolean dynamicPwd,
            String type) {
        UserTokenInfo info = null;
        AccountStore.Failure failure = null;
        try {
            info = AccountStore.login(account, password, sc, cc);
        } catch (AccountStore.Failure f) {
            failure = f;
        }
        final UserTokenInfo result = info;
        final AccountStore.Failure error = failure;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    mListener.onLoginSuccess(result);
                } else if (error.code == AccountStore.NEED_CAPTCHA) {
                    mListener.onRegNeedCaptcha();
                } else if (error.code == AccountStore.WRONG_CAPTCHA) {
                    mListener.onRegWrongCaptcha();
                } else {
                    mListener.onLoginError(AccountStore.ERROR_TYPE, error.code, error.getMessage(),
                            null);
                }
            }
        });
    }
}

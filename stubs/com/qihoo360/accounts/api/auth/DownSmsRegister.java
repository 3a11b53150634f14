// Stand-in for the 360 account SDK (sign-in service, not available here): registers an account by phone: sends a code (written to the log), then creates the account when the right code comes back. Answers on the main thread.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

public class DownSmsRegister {

    private final Handler mHandler;
    private IDownSmsRegListener mListener;
    /**
     * The phone of the last code sent, as stored.
     */
    private String mPhone;

    public DownSmsRegister(Context context, ClientAuthKey authKey, IDownSmsRegListener listener) {
        mHandler = new Handler(context.getMainLooper());
        mListener = listener;
    }

    public void setRegisterListener(IDownSmsRegListener listener) {
        mListener = listener;
    }

    /**
     * Step 1: sends a code to the phone. The account will have this password.
     */
    public void register(String phone, String password) {
        final IDownSmsRegListener listener = mListener;
        try {
            mPhone = AccountStore.requestSmsCode(phone, password);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSMSRequestSuccess(true);
                }
            });
        } catch (AccountStore.Failure f) {
            postError(listener, f);
        }
    }

    /**
     * Step 2: the code the phone received; creates the account and signs it in.
     */
    public void register(String smsCode) {
        final IDownSmsRegListener listener = mListener;
        try {
            final UserTokenInfo info = AccountStore.commitSmsCode(mPhone, smsCode);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRegSuccess(info);
                }
            });
        } catch (AccountStore.Failure f) {
            postError(listener, f);
        }
    }

    private void postError(final IDownSmsRegListener listener, final AccountStore.Failure f) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegError(AccountStore.ERROR_TYPE, f.code, f.getMessage());
            }
        });
    }
}

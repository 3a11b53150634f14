// Stand-in for the 360 account SDK (sign-in service, not available here): answers with the stored account of a session (Q/T), on the given looper.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

public class RefreshUser {

    private final Handler mHandler;
    private final IRefreshListener mListener;

    public RefreshUser(Context context, ClientAuthKey authKey, Looper looper, IRefreshListener listener) {
        mHandler = new Handler(looper);
        mListener = listener;
    }

    /**
     * @param u      account name to put in the answer (the stored phone when empty)
     * @param fields profile fields asked for (all are answered)
     * @param type   kind of token asked for
     */
    public void refresh(String u, String q, String t, String fields, String type) {
        UserTokenInfo info = null;
        String error = null;
        try {
            info = AccountStore.refresh(u, q, t);
        } catch (AccountStore.Failure f) {
            error = f.getMessage();
        }
        final UserTokenInfo result = info;
        final String message = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    mListener.onRefreshSuccess(result);
                } else {
                    mListener.onInvalidQT(message);
                }
            }
        });
    }
}

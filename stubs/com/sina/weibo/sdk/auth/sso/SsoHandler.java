// Stand-in for Weibo SDK (not available here): single sign-on; plays a Weibo app that grants a new token at once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    /**
     * Answers on the main thread: onComplete with "access_token" (a new random token) and
     * "expires_in" (one day), or onWeiboException when the AuthInfo has no app key.
     */
    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        final boolean hasKey = mAuthInfo != null && !TextUtils.isEmpty(mAuthInfo.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!hasKey) {
                    listener.onWeiboException(new WeiboException("no app key"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }
        });
    }

    /** authorize starts no activity here, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

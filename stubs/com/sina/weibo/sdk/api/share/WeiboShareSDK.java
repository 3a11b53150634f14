// Stand-in for Weibo SDK (not available here): creates the share API; plays an installed Weibo that posts every valid message.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.UUID;

public final class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApi(appKey);
    }

    /**
     * sendRequest keeps the outcome of the post (ERR_OK for a valid one); the next
     * handleWeiboResponse on the same object reports it. An intent carrying the int extra
     * "_weibo_resp_errcode" reports that code instead.
     */
    private static final class StandInApi implements IWeiboShareAPI {
        private final String mAppKey;
        private boolean mRegistered;
        private BaseResponse mPending;

        StandInApi(String appKey) {
            mAppKey = appKey;
        }

        @Override
        public boolean registerApp() {
            mRegistered = !TextUtils.isEmpty(mAppKey);
            return mRegistered;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        /** Without a token, one is granted first and handed to listener.onComplete. */
        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                String token, WeiboAuthListener listener) {
            if (!mRegistered || activity == null || request == null || request.multiMessage == null) {
                return false;
            }
            if (TextUtils.isEmpty(token) && listener != null) {
                Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }
            BaseResponse response = new BaseResponse();
            response.errCode = request.multiMessage.checkArgs() ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_FAIL;
            mPending = response;
            Log.i("WeiboShare", "post " + request.transaction + " -> " + response.errCode);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            BaseResponse response = mPending;
            if (intent != null && intent.hasExtra("_weibo_resp_errcode")) {
                response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", WBConstants.ErrorCode.ERR_FAIL);
            }
            if (response == null || handler == null) {
                return false;
            }
            mPending = null;
            handler.onResponse(response);
            return true;
        }
    }
}

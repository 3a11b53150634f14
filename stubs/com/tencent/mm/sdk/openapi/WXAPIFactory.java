// Stand-in for WeChat open SDK (not available here): creates the IWXAPI handle; plays an installed WeChat that accepts every valid message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static final class StandInApi implements IWXAPI {
        private final String mAppId;
        private String mRegisteredId;

        StandInApi(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId) || (mAppId != null && !mAppId.equals(appId))) {
                return false;
            }
            mRegisteredId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        /** Accepts a request of a registered app whose message carries content and a known scene. */
        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (mRegisteredId == null || req == null || !req.checkArgs()) {
                return false;
            }
            Log.i("WXAPI", "sent " + req.transaction + " to scene " + req.scene + ": " + req.message.title);
            return true;
        }
    }
}

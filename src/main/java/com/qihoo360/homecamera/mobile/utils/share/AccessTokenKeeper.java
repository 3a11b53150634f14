package com.qihoo360.homecamera.mobile.utils.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token between shares (SharedPreferences "weibo_access_token").
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * Stores the token with its expiry; a null token is ignored.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /**
     * The stored token; one that is not valid when none was stored or it has run out.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = prefs(context);
        Bundle values = new Bundle();
        values.putString(KEY_ACCESS_TOKEN, sp.getString(KEY_ACCESS_TOKEN, ""));
        long left = (sp.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
        values.putString("expires_in", String.valueOf(Math.max(left, 0)));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    /**
     * True when a token is stored and still valid.
     */
    public static boolean hasAuthed(Context context) {
        Oauth2AccessToken token = readAccessToken(context);
        return token != null && token.isSessionValid();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

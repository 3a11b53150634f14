// Stand-in for Justalk cloud SDK (not available here): client init, login/logout and the local broadcasts it sends.
package com.justalk.cloud.lemon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Plain client: login accepts the user name and "key_password" the app passes and reports through
 * local broadcasts (action = notification name, extra "extra_info" = JSON text), as the app's
 * receivers expect. "key_network_address" is the router (the stand-in cloud), asked whether a
 * callee is online and which devices call this client.
 */
public final class MtcApi {

    static final String EXTRA_INFO = "extra_info";
    private static final long STEP_DELAY_MS = 200;

    private static Context sContext;
    private static Handler sHandler;
    static volatile String sRouter;

    public static boolean init(Context context, JSONObject info) {
        if (context == null) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sHandler = new Handler(Looper.getMainLooper());
        return true;
    }

    /**
     * Returns 0 when the login was started; the outcome comes as MtcLoginOkNotification or
     * MtcLoginDidFailNotification.
     */
    public static int login(String user, JSONObject info) {
        if (sContext == null) {
            return 1;
        }
        if (MtcCli.sState == MtcCli.STATE_LOGINED) {
            return 0;
        }
        final String password = info == null ? null : info.optString("key_password", null);
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            post("MtcLoginDidFailNotification", new JSONObject(), 0);
            return 1;
        }
        MtcCli.sState = MtcCli.STATE_LOGINING;
        sRouter = info.optString("key_network_address", null);
        final String name = user;
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MtcCli.sState != MtcCli.STATE_LOGINING) {
                    return;
                }
                MtcCli.sState = MtcCli.STATE_LOGINED;
                MtcCall.listen(name);
                post("MtcLoginOkNotification", new JSONObject(), 0);
            }
        }, STEP_DELAY_MS);
        return 0;
    }

    public static int logout() {
        if (MtcCli.sState == MtcCli.STATE_NONE) {
            return 1;
        }
        MtcCall.termAll();
        MtcCli.sState = MtcCli.STATE_NONE;
        post("MtcDidLogoutNotification", new JSONObject(), 0);
        return 0;
    }

    static Context context() {
        return sContext;
    }

    /** Sends a local broadcast named action with info as "extra_info", after delayMs on the main thread. */
    static void post(final String action, final JSONObject info, long delayMs) {
        postIf(action, info, delayMs, -1);
    }

    /** As post, but dropped if callId >= 0 and that call has ended by then. */
    static void postIf(final String action, final JSONObject info, long delayMs, final int callId) {
        if (sContext == null) {
            return;
        }
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callId >= 0 && MtcCall.find(callId) == null) {
                    return;
                }
                Intent intent = new Intent(action);
                intent.putExtra(EXTRA_INFO, info.toString());
                LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
            }
        }, delayMs);
    }

    /** Runs r on the main thread after delayMs. */
    static void later(Runnable r, long delayMs) {
        sHandler.postDelayed(r, delayMs);
    }

    static long stepDelay() {
        return STEP_DELAY_MS;
    }
}

/*
 * Static client entry point that binds the app to the local PushTermService and sends register and
 * unregister requests to it over a Messenger. init checks the ids, fills in a default StackConfig,
 * records the parameters with the keepalive manager and clears the stored unregistered flag. It
 * then binds on the first call, or resends the parameters through reloadPushConfig once bound.
 * isBound and messenger are shared static state written only by serviceConnection's callbacks.
 * crossProcess separately starts PushService with a command intent.
 */
package com.qihoo.pushsdk.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo.pushsdk.remote.TermHandler;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePerferenceUtils;
import com.qihoo.pushsdk.utils.TextUtils;

import java.io.Serializable;
import java.security.InvalidParameterException;

public class PushTermAgent {
    private static final String TAG = "PushTermAgnet";
    private static SharePerferenceUtils mSpUtils;
    private static PushInitParam gPushInitParam;
    private static Messenger messenger;
    private static boolean isBound = false;

    /**
     * PushTermAgent的初始化方法以及重连本地服务方法
     *
     * @param context     上下文
     * @param appId       appId
     * @param registerId  registerId
     * @param stackConfig 推送堆栈配置，为空时使用默认配置
     */
    public static synchronized void init(
            final Context context,
            final String appId,
            final String registerId,
            final StackConfig stackConfig) {
        // LogUtils is set up before the checks, and every failure, including the
        // InvalidParameterException for an empty appId or registerId, is caught and logged, so
        // callers never see an exception.
        try {
            LogUtils.init(context.getApplicationContext());
            Intent lIntent = new Intent(context, PushTermService.class);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(registerId)) {
                throw new InvalidParameterException("PushTermAgent init parameters is invalid");
            }
            lIntent.putExtra("packageName", context.getPackageName());
            lIntent.putExtra("appId", appId);
            lIntent.putExtra("registerId", registerId);
            StackConfig stackConfigInner = stackConfig;
            // With no config given, the object returned by StackConfig.getInstance() is used and
            // its product name is overwritten with appId.
            if (stackConfig == null) {
                stackConfigInner = StackConfig.getInstance();
                stackConfigInner.setProductName(appId);
            }
            lIntent.putExtra("StackConfig", stackConfigInner);
            gPushInitParam = new PushInitParam(appId, registerId, stackConfigInner);
            KeepaliveManager.getInstance(context.getApplicationContext()).updatePushInitParam(gPushInitParam);
            enableRegister(context);
            // Between bindService and onServiceConnected, isBound is still false, so a second init
            // in that window calls bindService again. After connection, the parameters are resent
            // through the existing messenger instead.
            if (!isBound) {
                // create the service if needed and give its process the importance of a foreground client
                int flag = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
                context.bindService(lIntent, serviceConnection, flag);
            } else if (messenger != null) {
                reloadPushConfig(context, appId, registerId, stackConfigInner);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * initParam must be non-null: it is read for logging outside the try block that guards the
     * other init.
     */
    public synchronized static void init(
            final Context context,
            PushInitParam initParam
    ) {
        LogUtils.d(TAG, String.format("initParam.appId:%s,initParam.registerId:%s", initParam.appId, initParam.registerId));
        init(context, initParam.appId, initParam.registerId, initParam.stackConfig);
    }

    /**
     * 刷新推送堆栈的关键参数；服务未绑定时重新初始化
     */
    public synchronized static void reloadPushConfig(Context context, String appId, String registerId, StackConfig stackConfig) {
        LogUtils.d(TAG, String.format("reloadPushConfig appId:%s,registerId:%s", appId, registerId));
        StackConfig stackConfigInner = stackConfig;
        // Falls back to init, which binds, only when both messenger and isBound are unset. Unlike
        // LocalConnection, the message here has no replyTo, so the service has no messenger to
        // answer through.
        if (messenger == null && !isBound) {
            init(context, appId, registerId, stackConfigInner);
        } else {
            Message msg = Message.obtain();
            // Unlike init, the config travels under the key "stackConfig".
            msg.what = TermHandler.MSG_CLIENT_REGISTER;
            Bundle data = new Bundle();
            data.putString("packageName", context.getPackageName());
            data.putString("appId", appId);
            data.putString("registerId", registerId);
            data.putParcelable("stackConfig", stackConfigInner);
            msg.setData(data);
            try {
                // The unregistered flag is cleared before the send, so it stays cleared even if
                // the send fails.
                enableRegister(context);
                messenger.send(msg);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * 注销推送
     */
    public synchronized static void unRegister(Context context, String appId, String registerId) {
        LogUtils.d(TAG, String.format("unRegister appId:%s,registerId:%s", appId, registerId));
        // Unlike reloadPushConfig, nothing happens while unbound, and the stored unregistered flag
        // is left unchanged.
        if (messenger != null || isBound) {
            Message msg = Message.obtain();
            msg.what = TermHandler.MSG_CLIENT_UNREGISTER;
            Bundle data = new Bundle();
            data.putString("packageName", context.getPackageName());
            data.putString("appId", appId);
            data.putString("registerId", registerId);
            msg.setData(data);
            KeepaliveManager.getInstance(context).enableJobServiceKeepAlive(false);
            try {
                messenger.send(msg);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Caches the SharePerferenceUtils instance from the first context passed in, then marks the
     * term as registered by storing false.
     */
    private synchronized static void enableRegister(final Context context) {
        if (mSpUtils == null) {
            mSpUtils = SharePerferenceUtils.getInstance(context);
        }
        mSpUtils.setIsUnRegisger(false);
    }

    /**
     * Both fields are set together on connect and cleared together on disconnect; init,
     * reloadPushConfig and unRegister all decide their path from them.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "ServiceConnection onServiceConnected ");
            isBound = true;
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "ServiceConnection onServiceDisconnected ");
            isBound = false;
            messenger = null;
        }
    };

    /**
     * Only ToggleFileLog adds the cmd and args extras. Every command still starts PushService
     * explicitly, with ACTION_CMD as the action.
     */
    public static void crossProcess(final Context context, final CrossProcessCmd cmd, final String... args) {
        Intent intent = new Intent();
        intent.setAction(PushService.ACTION_CMD);
        switch (cmd) {
            case ToggleFileLog:
                intent.putExtra("cmd", cmd);
                intent.putExtra("args", args);
                break;
        }
        intent.setClass(context, PushService.class);
        context.startService(intent);
    }

    public enum CrossProcessCmd implements Serializable {
        ToggleFileLog,
    }
}

package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.imp.PushMessageObserverImp;
import com.qihoo.pushsdk.imp.PushStackAgent;
import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo.pushsdk.local.PushInitParam;
import com.qihoo.pushsdk.local.PushTermAgent;
import com.qihoo.pushsdk.remote.TermHandler;
import com.qihoo.pushsdk.term.PushTermManager;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * Runs the push stack. It owns the PushStackAgent, whose pushes PushMessageObserverImp broadcasts
 * to this app ("com.qihoo.psdk.app.msg"), and hands out a Messenger to a TermHandler, through
 * which LocalConnection (in PushTermService) registers and unregisters terms.
 */
public class PushService extends Service {
    private static final String TAG = "PushService";
    public static final String ACTION_CMD = "com.qihoo.pushsdk.action.CMD";

    private PushStackAgent mPushStackAgent;
    private Messenger mTermMessenger;

    /**
     * Registers this app with the push service under registerId, binding it first if needed.
     * The app id is the stack's product name. Until the term is registered (LocalConnection turns
     * the job off then) the keepalive jobs restart it; the account sync does so all along.
     */
    public static void start(Context context, String registerId) {
        KeepaliveManager keepaliveManager = KeepaliveManager.getInstance(context.getApplicationContext());
        keepaliveManager.enableJobServiceKeepAlive(true);
        keepaliveManager.enableAccountSyncKeepAlive(true);
        PushTermAgent.init(context, StackConfig.getInstance().getProductName(), registerId, null);
    }

    /**
     * Unregisters the term that start registered (which also ends the keepalive jobs) and ends
     * the account sync keepalive.
     */
    public static void stop(Context context) {
        KeepaliveManager keepaliveManager = KeepaliveManager.getInstance(context.getApplicationContext());
        PushInitParam initParam = keepaliveManager.getPushInitParam();
        if (initParam != null) {
            PushTermAgent.unRegister(context, initParam.appId, initParam.registerId);
        }
        keepaliveManager.enableAccountSyncKeepAlive(false);
        context.stopService(new Intent(context, PushService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.init(getApplicationContext());
        LogUtils.d(TAG, "onCreate");
        mPushStackAgent = PushStackAgent.getInstance(getApplicationContext(), StackConfig.getInstance());
        mPushStackAgent.setPushMessageObserver(new PushMessageObserverImp(getApplicationContext()));
        mTermMessenger = new Messenger(new TermHandler(PushTermManager.getInstance(getApplicationContext())));
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        return mTermMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CMD.equals(intent.getAction())
                && intent.getSerializableExtra("cmd") == PushTermAgent.CrossProcessCmd.ToggleFileLog) {
            LogUtils.toggleFileLog();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        PushStackAgent.destory(mPushStackAgent);
        super.onDestroy();
    }
}

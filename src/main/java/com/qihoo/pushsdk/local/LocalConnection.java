/*
 * Binds to a remote Messenger service and relays term register and unregister requests to it. When
 * onServiceConnected stores the service Messenger and sets the bound flag, it at once registers
 * the term passed to the constructor. Later calls to register or unRegister take their three
 * strings from an incoming Message's Bundle. Each outgoing message carries mClientMessenger as
 * replyTo, so the service answers through IncomingHandler, which turns a what==1 message into a
 * broadcast to the term's package.
 */
package com.qihoo.pushsdk.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo.pushsdk.remote.TermHandler;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.TextUtils;

public class LocalConnection implements ServiceConnection {
    private static final String TAG = "LocalConnection";
    private Context mContext;
    /**
     * Volatile so a write made in the connection callbacks is seen by isBound callers on other
     * threads.
     */
    public volatile boolean mIsBound = false;
    private Messenger mMessenger = null;
    private final String packageName;
    private final String appId;
    private final String registerId;
    private final StackConfig stackConfig;

    /**
     * IncomingHandler is built with the no-argument Handler constructor during field
     * initialisation, so it binds to the Looper of the thread that constructs this connection;
     * that thread must have a Looper.
     */
    final Messenger mClientMessenger = new Messenger(new IncomingHandler());

    public LocalConnection(Context context, String packageName, String appId, String registerId, StackConfig stackConfig) {
        LogUtils.d(TAG, String.format("LocalConnection construct packageName:%s,appid:%s,registerId:%s", packageName, appId, registerId));
        mContext = context;
        this.packageName = packageName;
        this.appId = appId;
        this.registerId = registerId;
        this.stackConfig = stackConfig;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.d(TAG, "onServiceConnected");
        mMessenger = new Messenger(service);
        mIsBound = true;
        // Registration waits until here because mMessenger stays null until binding completes; the
        // constructor's term is always the first one sent.
        this.register(this.packageName, this.appId, this.registerId, this.stackConfig);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.d(TAG, "onServiceDisconnected");
        mIsBound = false;
        mMessenger = null;
        // the bound service is gone, so this process ends itself
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isBound() {
        return mIsBound;
    }

    /**
     * Missing keys default to empty strings, so an absent key and an empty value are both
     * rejected. The message supplies only the three strings; the StackConfig sent is always this
     * connection's own.
     */
    public void register(Message termMessage) {
        Bundle data = termMessage.getData();
        String packageName = data.getString("packageName", "");
        String appId = data.getString("appId", "");
        String registerId = data.getString("registerId", "");
        LogUtils.d(TAG, String.format("register new term newPackageName:%s,newAppId:%s,newRegisterId:%s", packageName, appId, registerId));
        if (!(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(registerId))) {
            this.register(packageName, appId, registerId, stackConfig);
        } else {
            LogUtils.e(TAG, "register invalid parameters");
        }
    }

    /**
     * While unbound the request is dropped rather than queued, so a term registered before
     * onServiceConnected is lost unless it is the constructor's term.
     */
    private void register(String packageName, String appId, String registerId, StackConfig stackConfig) {
        if (mIsBound) {
            // unRegister sends the same three string keys but no stack config.
            Message lRegisterMsg = Message.obtain(null, TermHandler.MSG_CLIENT_REGISTER, 0, 0);
            Bundle data = new Bundle();
            data.putString("packageName", packageName);
            data.putString("appId", appId);
            data.putString("registerId", registerId);
            data.putParcelable("StackConfig", stackConfig);
            data.setClassLoader(StackConfig.class.getClassLoader());
            // Job-service keepalive is switched off before the send, so it stays off even if the
            // send fails.
            KeepaliveManager.getInstance(mContext).enableJobServiceKeepAlive(false);
            lRegisterMsg.setData(data);
            lRegisterMsg.replyTo = mClientMessenger;
            try {
                if (mMessenger != null) {
                    mMessenger.send(lRegisterMsg);
                }
            } catch (RemoteException e) {
                LogUtils.d(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Applies the same empty-field check as register before building an unregister message.
     */
    public void unRegister(Message termMessagene) {
        Bundle data = termMessagene.getData();
        String packageName = data.getString("packageName", "");
        String appId = data.getString("appId", "");
        String registerId = data.getString("registerId", "");
        LogUtils.d(TAG, String.format("unRegister the term newPackageName:%s,newAppId:%s,newRegisterId:%s", packageName, appId, registerId));
        if (!(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(registerId))) {
            this.unRegister(packageName, appId, registerId);
        } else {
            LogUtils.e(TAG, "unRegister invalid parameters");
        }
    }

    private void unRegister(String packageName, String appId, String registerId) {
        if (mIsBound) {
            Message lRegisterMsg = Message.obtain(null, TermHandler.MSG_CLIENT_UNREGISTER, 0, 0);
            Bundle data = new Bundle();
            data.putString("packageName", packageName);
            data.putString("appId", appId);
            data.putString("registerId", registerId);
            lRegisterMsg.setData(data);
            lRegisterMsg.replyTo = mClientMessenger;
            try {
                if (mMessenger != null) {
                    mMessenger.send(lRegisterMsg);
                }
            } catch (RemoteException e) {
                LogUtils.d(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Handles only what==1 and passes every other code to the base Handler. The payload string is
     * forwarded in a broadcast limited to the term's package by setPackage. If the "payload" key
     * is absent, the extra is null.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.d(TAG, "PushMessageObserver.PUSH_MESSAGE_RECV");
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.qihoo.psdk.app.msg");
                        intent.setPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("payload", bundle.getString("payload"));
                        mContext.sendBroadcast(intent);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}

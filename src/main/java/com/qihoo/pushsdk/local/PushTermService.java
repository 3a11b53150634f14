package com.qihoo.pushsdk.local;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.remote.TermHandler;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * The app side of the push service, bound by PushTermAgent.init. On the first bind it binds
 * PushService through a LocalConnection made from the init extras (packageName, appId,
 * registerId, StackConfig); the LocalConnection registers the term once connected. Later register
 * and unregister requests from PushTermAgent arrive on the returned Messenger and are passed on.
 */
public class PushTermService extends Service {
    private static final String TAG = "PushTermService";
    private LocalConnection mLocalConnection;

    private final Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLocalConnection == null) {
                LogUtils.e(TAG, "handleMessage before bind, what:" + msg.what);
                return;
            }
            msg.getData().setClassLoader(StackConfig.class.getClassLoader());
            switch (msg.what) {
                case TermHandler.MSG_CLIENT_REGISTER:
                    mLocalConnection.register(msg);
                    break;
                case TermHandler.MSG_CLIENT_UNREGISTER:
                    mLocalConnection.unRegister(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.init(getApplicationContext());
        if (mLocalConnection == null && intent != null) {
            intent.setExtrasClassLoader(StackConfig.class.getClassLoader());
            StackConfig stackConfig = intent.getParcelableExtra("StackConfig");
            mLocalConnection = new LocalConnection(this, intent.getStringExtra("packageName"),
                    intent.getStringExtra("appId"), intent.getStringExtra("registerId"), stackConfig);
            bindService(new Intent(this, PushService.class), mLocalConnection, BIND_AUTO_CREATE);
        }
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        if (mLocalConnection != null) {
            unbindService(mLocalConnection);
            mLocalConnection = null;
        }
        super.onDestroy();
    }
}

/*
 * Keeps one sync adapter per process and hands its binder to the sync framework. Each sync runs on
 * the adapter's thread, checks KeepaliveManager and, when init parameters are kept, calls
 * PushTermAgent.init with them.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo.pushsdk.local.PushTermAgent;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * Sync adapter run periodically for the push account (see AccountHelper). Like
 * PushKeepLiveJobSerivce, each run restarts the push client if init parameters are in memory.
 */
public class SyncService extends Service {
    private static final String TAG = "SyncService";
    /**
     * Guards the lazy creation of sSyncAdapter, which is static, so every SyncService instance in
     * the process shares one adapter.
     */
    private static final Object sLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so the adapter is set by now.
        return sSyncAdapter.getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            // true is autoInitialize: initialization requests are answered by making the account
            // syncable, not passed to onPerformSync.
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
            LogUtils.d(TAG, "onPerformSync");
            KeepaliveManager keepaliveManager = KeepaliveManager.getInstance(getContext());
            // Without kept init parameters the run does nothing and leaves syncResult untouched.
            if (keepaliveManager.getPushInitParam() != null) {
                PushTermAgent.init(getContext(), keepaliveManager.getPushInitParam());
            }
        }
    }
}

/*
 * Holds process-wide keepalive state: one instance keeps the context and the last PushInitParam,
 * which PushKeepLiveJobSerivce reads when a job runs. Two keepalive paths can be switched on or
 * off. One is scheduled jobs through PushJobServiceHelper. The other enables the SyncService and
 * AuthenticationService components and adds an account through AccountHelper.
 */
package com.qihoo.pushsdk.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.keepalive.account.AccountHelper;
import com.qihoo.pushsdk.keepalive.account.AuthenticationService;
import com.qihoo.pushsdk.keepalive.account.SyncService;
import com.qihoo.pushsdk.local.PushInitParam;
import com.qihoo.pushsdk.utils.LogUtils;

public class KeepaliveManager {
	private static final String TAG = "KeepaliveManager";
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile KeepaliveManager mInstance = null;

	private Context mContext;

	private PushInitParam mPushInitParam;

	private KeepaliveManager(Context context) {
		this.mContext = context;		
	}
	
	/**
	 * Only the first call's context is kept; later calls get the same instance whatever context
	 * they pass.
	 */
	public static KeepaliveManager getInstance(Context context) {
		if (null == mInstance) {
			synchronized (KeepaliveManager.class) {
				if (null == mInstance) {
					mInstance = new KeepaliveManager(context);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Synchronized, so a job thread reading the param sees the value set from another thread.
	 */
	public synchronized void updatePushInitParam(PushInitParam pushInitParam) {
		this.mPushInitParam = pushInitParam;
	}
	
	public synchronized PushInitParam getPushInitParam() {
		return this.mPushInitParam;
	}
		
	public void enableJobServiceKeepAlive(boolean enable) {
		LogUtils.d(TAG, String.format("enableJobServiceKeepAlive enable:%b", enable));
		 initJobService(mContext, enable);
	}
	
	private static void initJobService(Context context, boolean enable) {
		try {
			// Below API 21 the job service component is disabled whatever enable says; from 21 on,
			// PushJobServiceHelper handles it. The class name here is plain text and must match
			// PushKeepLiveJobSerivce's full name.
			if (Build.VERSION.SDK_INT < 21) {
				PackageManager pm = context.getPackageManager();
				ComponentName cn = new ComponentName(context.getPackageName(), "com.qihoo.pushsdk.keepalive.PushKeepLiveJobSerivce");
				pm.setComponentEnabledSetting(cn,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			} else {
				PushJobServiceHelper.init(context, enable);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void enableAccountSyncKeepAlive(boolean enable) {
		LogUtils.d(TAG, String.format("enableAccountSyncKeepAlive enable:%b", enable));
		setAccountSyncEnable(enable);
		// The account is added only when enabling; disabling turns the components off but removes
		// no account.
		if(enable) {
			LogUtils.d(TAG, "enableAccountSyncKeepAlive addPushAccount");
			AccountHelper.addPushAccount(mContext);
		}
	}

	/**
	 * Both sync components get the same state. The method returns true even when a package manager
	 * call fails, and that error is only logged.
	 */
	private boolean setAccountSyncEnable (boolean flag) {
		
        try {
            PackageManager pm = mContext.getApplicationContext().getPackageManager();
            int status = (flag ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

            ComponentName cnSyncService = new ComponentName(mContext
                    .getApplicationContext().getPackageName(), SyncService.class
                    .getName());
            pm.setComponentEnabledSetting(cnSyncService, status,
                    PackageManager.DONT_KILL_APP);

            ComponentName cnAuthenticationService = new ComponentName(mContext
                    .getApplicationContext().getPackageName(),
                    AuthenticationService.class.getName());
            pm.setComponentEnabledSetting(cnAuthenticationService, status,
                    PackageManager.DONT_KILL_APP);

        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        }

        return true;
    }
}

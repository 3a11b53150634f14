/*
 * Keeps the registry of client PushTerms keyed by appId and tells an OnTermsStateChange listener
 * when each term needs binding, rebinding or removal. onConnected starts a periodic service check
 * and requests binds for unbound terms; onDisconnected cancels the check and resets every term to
 * INIT so the next connection binds them again. Bind results come back through updateBindState,
 * which marks a term bound or, on unbind, drops it and re-adds it under its new registerId when a
 * rebind was pending. The listener must be set before terms are added, or those terms wait for the
 * next onConnected to be bound.
 */
package com.qihoo.pushsdk.term;

import android.content.Context;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PushTermManager implements Runnable {
	private static final String TAG = "PushTermMananger";
	/**
	 * Check period of 60,000 ms, one minute.
	 */
	private static final long checkTermRate = 1 * 60 * 1000;
	private static final boolean isEnableTimeCheckAppHeart = true;
	private static volatile PushTermManager mInstance;
	/**
	 * Static, so the registry is shared by the class; add, get, remove and updateBindState take
	 * its lock around their map access.
	 */
	private static final Map<String, PushTerm> mPushTermMap = new HashMap<String, PushTerm>();
	/**
	 * checkService fills this with terms whose client service is not running, and run hands the
	 * whole map to the listener.
	 */
	private static final Map<String, PushTerm> mInvalidatePushTermMap = new HashMap<String, PushTerm>();
	private final ScheduledExecutorService mScheduleExecutor = Executors.newSingleThreadScheduledExecutor();
	private Context mContext;
	private OnTermsStateChange onTermsStateChange;
	private ScheduledFuture<?> timeHandle;
	

	private PushTermManager(Context context) {
		mContext = context;
	}

	/**
	 * Double-checked locking on a volatile field; only the Context from the first call is kept.
	 */
	public static PushTermManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (PushTermManager.class) {
				if (mInstance == null) {
					mInstance = new PushTermManager(context);
				}
			}
		}
		return mInstance;
	}

	public void onConnected() {
		LogUtils.d(TAG, "onConnected start timeHandle");
		if (isEnableTimeCheckAppHeart) {
			// The first check runs 30 s after connecting, then every checkTermRate ms.
			timeHandle = mScheduleExecutor.scheduleAtFixedRate(this, 30 * 1000, checkTermRate,
					TimeUnit.MILLISECONDS);
		}
		bindAll();

	}

	public void onDisconnected() {
		LogUtils.d(TAG, "onDisconnected stopCheckTerms");
		stopCheckTerms();
		// Passing false resets each term to TERM_STATE_INIT without notifying the listener, so
		// bindAll on the next connection requests them again.
		unBindAll(false);
	}

	private void bindAll() {
		LogUtils.d(TAG, "bindAll Term count:" + mPushTermMap.size());
		Set<Entry<String, PushTerm>> terms = mPushTermMap.entrySet();
		Iterator<Entry<String, PushTerm>> it = terms.iterator();
		while (it.hasNext()) {
			Entry<String, PushTerm> entry = it.next();
			if (onTermsStateChange != null) {
				int status = entry.getValue().getTermState();
				LogUtils.d(TAG, "bindAll PushTerm status:" + status);
				// Terms already bound or with a bind in flight are skipped, so no second bind
				// request is sent.
				if (status != PushTerm.TERM_STATE_BINDED && status != PushTerm.TERM_STATE_BINDING) {
					onTermsStateChange.onTermNeedBind(entry.getValue());
				} else {
					LogUtils.d(TAG, "pushTerm is binded or binding,no need bind again");
				}
			}
		}
	}

	private void unBindAll(boolean isSendUnbind) {
		LogUtils.d(TAG, String.format("unBindAll isSendUnbind:%b", isSendUnbind));
		Set<Entry<String, PushTerm>> terms = mPushTermMap.entrySet();
		Iterator<Entry<String, PushTerm>> it = terms.iterator();
		while (it.hasNext()) {
			Entry<String, PushTerm> entry = it.next();
			if (isSendUnbind) {
				if (onTermsStateChange != null) {
					onTermsStateChange.onTermNeedUnBind(entry.getValue());
				}
			} else {
				entry.getValue().setTermState(PushTerm.TERM_STATE_INIT);
			}
		}
	}

	public void stopCheckTerms() {
		LogUtils.d(TAG, "stopCheckTerms");
		if (!isEnableTimeCheckAppHeart) {
			return;
		}
		if (timeHandle != null) {
			// cancel(true) interrupts a check that is running; run tests the interrupt flag before
			// it starts.
			timeHandle.cancel(true);
			timeHandle = null;
		}
	}

	public void addPushTerm(PushTerm pushTerm) {
		synchronized (mPushTermMap) {
			// A duplicate appId is ignored: the first term stays and no bind is requested for the
			// new one.
			if (!mPushTermMap.containsKey(pushTerm.getAppId())) {

				LogUtils.d(TAG, String.format("addPushTerm appId%s,packageName:%s,registerId:%s", pushTerm.getAppId(),
						pushTerm.getPackageName(), pushTerm.getRegisterId()));
				mPushTermMap.put(pushTerm.getAppId(), pushTerm);

				if (onTermsStateChange != null) {
					onTermsStateChange.onTermNeedBind(pushTerm);
				}
			} else {
				LogUtils.d(TAG, String.format("mPushTermMap.containsKey appId:%s,packageName:%s", pushTerm.getAppId(),
						pushTerm.getPackageName()));

			}
		}
	}

	public void reBindPushTerm(PushTerm pushTerm) {
		if (onTermsStateChange != null) {
			onTermsStateChange.checkAndRebind(pushTerm);
		} else {
			LogUtils.d(TAG, "reBindPushTerm onTermsStateChange != null");
		}
	}

	public final PushTerm getPushTerm(String appId) {
		synchronized (mPushTermMap) {
			return mPushTermMap.get(appId);
		}
	}

	public void removePushTerm(PushTerm pushTerm) {
		// The listener gets a one-entry map, built before the term leaves the registry.
		if (onTermsStateChange != null) {
			Map<String, PushTerm> invalidatePushTermMap = new HashMap<String, PushTerm>();
			invalidatePushTermMap.put(pushTerm.getAppId(), pushTerm);
			onTermsStateChange.onTermNeedRemove(invalidatePushTermMap);
		}
		synchronized (mPushTermMap) {
			mPushTermMap.remove(pushTerm.getAppId());
		}
	}

	public void updateBindState(String appId, boolean isBind) {
		synchronized (mPushTermMap) {
			PushTerm mTerm = mPushTermMap.get(appId);
			if (mTerm != null) {
				if (isBind) {
					LogUtils.d(TAG, String.format("appId:%s,registerId:%s is bind success !!!", appId, mTerm
							.getRegisterId()));
					mTerm.setIsBind(isBind);
					mTerm.setTermState(PushTerm.TERM_STATE_BINDED);
					mTerm.setLastestBindTime(System.currentTimeMillis());
				} else {
					LogUtils.d(TAG, "remove the appid:" + appId);
					// The term is removed first so that addPushTerm below finds no entry for this
					// appId and accepts it again; Java monitors are reentrant, so the nested
					// synchronized call does not block.
					mPushTermMap.remove(appId);
					if (mTerm.isRebind()) {
						if (onTermsStateChange != null) {
							String newRegisterId = mTerm.getNewRegisterId();
							if(!TextUtils.isEmpty(newRegisterId)){
								mTerm.setRegisterId(newRegisterId);
								LogUtils.d(TAG,String.format("need bind again term.registerId:%s",mTerm.getRegisterId()));
								addPushTerm(mTerm);
							}
						}
						// The flag is cleared even when no new registerId was set, so a pending
						// rebind is tried only once.
						mTerm.setRebind(false);
					}
				}
			}
		}
	}

	public void updateBindState(Message message, boolean isBind) {
		String appId = message.getPropery("id");
		String result = message.getPropery("r");
		LogUtils.d(TAG, String.format("updateBindState appId:%s,result:%s", appId, result));
		if (!TextUtils.isEmpty(result)) {
			if (!TextUtils.isEmpty(appId)) {
				// Only result "0" counts: id=a1 and r=0 with isBind true marks a1 BINDED, while
				// r=1 or a missing id changes nothing.
				if (result.equals("0")) {
					LogUtils.d(TAG, String.format("mTermManager.updateBindState(%s,true);", appId));
					updateBindState(appId, isBind);
				}
			}
		}
	}

	public void setTermChangeListener(OnTermsStateChange termChangeListener) {
		if (termChangeListener == null) {
			LogUtils.e(TAG, "setTermChangeListener termChangeListener is null");
			// Fails at once on null, since every bind, rebind and remove request goes through this
			// listener.
			throw new RuntimeException("[************ onTermsStateChange is null !!! ************]");
		}
		onTermsStateChange = termChangeListener;
	}

	private void checkService() {
		LogUtils.d(TAG, "checkService");
		synchronized (mPushTermMap) {
			Set<Entry<String, PushTerm>> entrys = mPushTermMap.entrySet();
			Iterator<Entry<String, PushTerm>> it = entrys.iterator();
			while (it.hasNext()) {
				Entry<String, PushTerm> entry = it.next();
				// Looks for com.qihoo.pushsdk.local.PushTermService running in the term's package;
				// if it is not found, the term is put into mInvalidatePushTermMap under its appId.
				boolean isServiceRunning = AndroidUtils.isServiceIsRunning(mContext,
						"com.qihoo.pushsdk.local.PushTermService", entry.getValue().getPackageName());
				if (!isServiceRunning) {
					LogUtils.d(
							TAG,
							String.format("term appId:%s will be removed,after the unbind", entry.getValue()
									.getAppId()));
					PushTerm needRemovePushTerm = entry.getValue();
					mInvalidatePushTermMap.put(needRemovePushTerm.getAppId(), needRemovePushTerm);
				}
			}

		}
	}

	@Override
	public void run() {
		// Every exception is caught because a task scheduled at a fixed rate stops running once it
		// throws.
		try {
			if (!Thread.currentThread().isInterrupted()) {
					checkService();

				if (onTermsStateChange != null) {
					synchronized (mInvalidatePushTermMap) {
						onTermsStateChange.onTermNeedRemove(mInvalidatePushTermMap);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage(), e);
		}
	}

}

/*
 * Turns client register and unregister messages into changes in the shared PushTermManager.
 * handleMessage routes on msg.what. Register reads the package name, app id, register id and an
 * optional StackConfig from the message Bundle, then either asks the manager to rebind an appId it
 * already holds or adds a new PushTerm that carries the client's reply Messenger. Unregister
 * removes the term by appId.
 */
package com.qihoo.pushsdk.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.term.PushTerm;
import com.qihoo.pushsdk.term.PushTermManager;
import com.qihoo.pushsdk.utils.LogUtils;

public class TermHandler extends Handler {
	public static final int MSG_CLIENT_REGISTER = 0x00;
	public static final int MSG_CLIENT_UNREGISTER = 0x01;
	private static final String TAG = "TermHandler";
	private final PushTermManager mPushTermManager;

	public TermHandler(PushTermManager mPushTermManager) {
		this.mPushTermManager = mPushTermManager;

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CLIENT_REGISTER:
			onRegister(msg);
			break;
		case MSG_CLIENT_UNREGISTER:
			onUnRegister(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	private void onRegister(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// The class loader is set on the Bundle before reading it, so the custom StackConfig
			// parcelable can be resolved when getParcelable unparcels it.
			msg.getData().setClassLoader(getClass().getClassLoader());
			String packagename = data.getString("packageName");
			String appId = data.getString("appId");
			String registerId = data.getString("registerId");
			StackConfig mTempStackConfig = (StackConfig) data.getParcelable("StackConfig");

			// The product name is copied into the global StackConfig only when one was sent and is
			// non-empty, so an empty value never overwrites the current name.
			if (null != mTempStackConfig && !TextUtils.isEmpty(mTempStackConfig.getProductName())) {
				StackConfig.getInstance().setProductName(mTempStackConfig.getProductName());
			}

			LogUtils.d(TAG,
					String.format("onRegister packagename:%s,appId:%s,registerId:%s", packagename, appId, registerId));

			// Terms are keyed by appId; an existing entry goes to the rebind path, and the
			// registerId and replyTo in this message are not applied to it.
			PushTerm term = mPushTermManager.getPushTerm(appId);
			if (term != null) {
				mPushTermManager.reBindPushTerm(term);
			} else {
				PushTerm term1 = new PushTerm(appId, packagename, registerId, msg.replyTo);
				if (msg.replyTo == null)
					LogUtils.e(TAG, "msg.replyTo == null");
				mPushTermManager.addPushTerm(term1);
			}
		} else {

			LogUtils.e(TAG, "onRegister data == null!!!");
		}
	}

	private void onUnRegister(Message msg) {
		LogUtils.e(TAG, "onUnRegister");
		Bundle data = msg.getData();
		if (data != null) {
			String packagename = data.getString("packageName");
			String appId = data.getString("appId");
			String registerId = data.getString("registerId");
			// This term only carries the appId used as the removal key; it has no reply Messenger.
			PushTerm term = new PushTerm(appId, packagename, registerId);
			mPushTermManager.removePushTerm(term);
		} else {
			LogUtils.e(TAG, "onUnRegister data == null!!!");
		}
	}
}

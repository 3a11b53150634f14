package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.message.Message;

public interface PushMessageObserver {
	public final static int PUSH_MESSAGE_RECV = 1;

	/**
	 * On bind successed.
	 */
	void onBindSuccessed();

	/**
	 * On receive push message.
	 *
	 * @param message
	 *            the received message
	 */
	boolean onReceivePushMessage(Message message);

}

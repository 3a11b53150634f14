/*
 * Holds one client app's registration with the push stack: its appId, package name, registerId and
 * reply Messenger, plus the binding flags and state that PushTermManager reads and updates.
 */
package com.qihoo.pushsdk.term;

import android.os.Messenger;

public class PushTerm {
	private String appId;
	private String packageName;
	private String registerId;
	private String newRegisterId;
	/**
	 * Used together with newRegisterId: when the unbind result for this term arrives,
	 * PushTermManager swaps in newRegisterId, re-adds the term for binding and clears this flag.
	 */
	private boolean isRebind=false;
	private boolean isBind = false;
	/**
	 * Wall-clock milliseconds of the last confirmed bind, written by
	 * PushTermManager.updateBindState.
	 */
	private long lastestBindTime = 0;
	private long lastestAppBeatHeartTime = 0;
	/**
	 * Channel back to the client process; null for terms built with the three-argument
	 * constructor, such as those made only to unregister.
	 */
	private Messenger replyTo;
	/**
	 * Starts at TERM_STATE_INIT; PushTermManager sets TERM_STATE_BINDED on bind success and resets
	 * it to INIT on disconnect, and bindAll skips terms in BINDED or BINDING.
	 */
	private int mTermState = TERM_STATE_INIT;
	public static final int TERM_STATE_INIT = 0;
	public static final int TERM_STATE_BINDING = 1;
	public static final int TERM_STATE_UNBINDING = 2;
	public static final int TERM_STATE_BINDED = 3;
	public static final int TERM_STATE_UNBINDED = 4;
	private String ts;

	public PushTerm() {

	}

	public PushTerm(String appId, String packageName, String registerId, Messenger replyTo) {
		super();
		this.appId = appId;
		this.packageName = packageName;
		this.registerId = registerId;
		this.replyTo = replyTo;
	}

	public PushTerm(String appId, String packageName, String registerId) {
		this(appId, packageName, registerId, null);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setIsBind(boolean isBind) {
		this.isBind = isBind;
	}
	public boolean isRebind() {
		return isRebind;
	}
	
	public void setRebind(boolean isRebind) {
		this.isRebind = isRebind;
	}
	
	public String getNewRegisterId() {
		return newRegisterId;
	}

	public void setNewRegisterId(String newRegisterId) {
		this.newRegisterId = newRegisterId;
	}

	public String getRegisterId() {
		return registerId;
	}

	public long getLastestBindTime() {
		return lastestBindTime;
	}

	public void setLastestBindTime(long lastestBindTime) {
		this.lastestBindTime = lastestBindTime;
	}

	public long getLastestAppBeatHeartTime() {
		return lastestAppBeatHeartTime;
	}

	public void setLastestAppBeatHeartTime(long lastestAppBeatHeartTime) {
		this.lastestAppBeatHeartTime = lastestAppBeatHeartTime;
	}

	public int getTermState() {
		return mTermState;
	}

	public void setTermState(int termState) {
		this.mTermState = termState;
	}

	public Messenger getReplyTo() {
		return replyTo;
	}

	/**
	 * Log text only; it leaves out newRegisterId, state, times and the Messenger.
	 */
	@Override
	public String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append("[ ");
		builder.append("packageName:" + packageName);
		builder.append(",appId:" + appId);
		builder.append(",registerId:" + registerId);
		builder.append(",isBind:" + isBind);
		builder.append(", rebind:" + isRebind);
		builder.append(" ]");
		return builder.toString();

	}
}

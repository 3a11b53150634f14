/*
 * Serializable push message holding a type, send time, text and a JSON payload passed on to the
 * main screen.
 */
package com.qihoo360.homecamera.mobile.service;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class PushInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3289466334197887022L;
	public static final int TYPE_LOGIN = 1;//发现登录挤压
	public static final int TYPE_BIND = 2;//发现绑定
	public static final int TYPE_UNBIND = 3;//发现解绑定
	public static final int TYPE_SHARE_SUC = 4;//分享成功
	public int type;
	public long time;//发送消息时间
	public String message;
	public JsonElement data;//需要传递到主界面的数据
}

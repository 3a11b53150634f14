/*
 * Callback with two actions on a DeviceInfo: a setting request and a deletion.
 */
package com.qihoo360.homecamera.mobile.interfaces;

import com.qihoo360.homecamera.mobile.entity.DeviceInfo;

public interface CameraSettingCallBack {

	public void setting(DeviceInfo info);

    public void del(DeviceInfo info);
}

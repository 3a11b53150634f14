/*
 * Reuses CameraSettingActivity with its own title and row filter; the device travels as the extra
 * "dev".
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;

/**
 * The robot's remote settings (for robots whose support JSON has setting_v1): health, screen
 * protection and mute times.
 */
public class KibotSettingActivity extends CameraSettingActivity {

    public static void startActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, KibotSettingActivity.class);
        intent.putExtra("dev", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.remote_setting);
    }

    @Override
    protected boolean showsRow(int row) {
        // Health, screen protection and mute always show; the capture row shows only when the
        // device's role is 1.
        return row == R.id.item_device_health || row == R.id.item_device_screen_protect || row == R.id.item_device_mute
                || (row == R.id.item_device_capture && mDeviceInfo.getRole() == 1);
    }
}

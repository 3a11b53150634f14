package com.qihoo360.homecamera.machine.activity;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;

/**
 * Settings of a story machine ("dev"): its name, mute times, cloud space and family members
 * (admin only).
 */
public class MachineSettingActivity extends CameraSettingActivity {

    @Override
    protected boolean showsRow(int row) {
        return row == R.id.item_device_title || row == R.id.item_device_mute || row == R.id.item_device_space
                || (row == R.id.item_device_family && mDeviceInfo.getRole() == 1);
    }
}

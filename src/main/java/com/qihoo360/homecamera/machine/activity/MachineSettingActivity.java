package com.qihoo360.homecamera.machine.activity;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;

/**
 * Settings of a story machine ("dev"): its name, mute times, cloud space, family members
 * (admin only) and the guide to its keys.
 */
public class MachineSettingActivity extends CameraSettingActivity {

    @Override
    protected boolean showsRow(int row) {
        return row == R.id.item_device_title || row == R.id.item_device_mute || row == R.id.item_device_space
                || (row == R.id.item_device_family && mDeviceInfo.getRole() == 1) || row == R.id.item_device_key_guide
                || (row == R.id.item_device_capture && mDeviceInfo.getRole() == 1);
    }
}

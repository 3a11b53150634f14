/*
 * Shows the settings page of the device passed as the "dev" extra. onCreate binds each row to a
 * click handler and hides the rows that showsRow rejects, and subclasses can override showsRow and
 * getPageTitle. Each row click builds a SettingDetialActivity intent through pageIntent. The
 * rename row uses startActivityForResult, so onActivityResult can write the new title into
 * mDeviceInfo, refresh the page and set this page's result. The small-video switch sends its value
 * through the pad setting manager, and actionPerformed either stores the outcome locally or puts
 * the switch back. The listener registered in onCreate is removed in onDestroy.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceCloudSettingSupport;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.SettingItem;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

/**
 * Settings of one device ("dev"): its name, cloud space, family members (admin only), whether it
 * captures small videos (admin, on the remote settings pages) and the way to the device's own
 * remote settings. Each row opens a SettingDetialActivity page. The
 * result is RESULT_OK once the device was renamed.
 */
public class CameraSettingActivity extends BaseActivity implements View.OnClickListener, ActionListener {

    /**
     * Only results under this code are treated as a rename.
     */
    private static final int REQUEST_RENAME = 1;

    /**
     * Updated in place by a rename and by a saved capture setting, so the result intent carries
     * the current values.
     */
    protected DeviceInfo mDeviceInfo;
    private SettingItem mTitleItem;
    private SettingItem mCaptureItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceInfo = getIntent().getParcelableExtra("dev");
        // Without a device the page closes before any view is looked up, and the return skips the
        // rest of setup.
        if (mDeviceInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_camera_setting);
        ((TextViewWithFont) findViewById(R.id.title_text)).setText(getPageTitle());
        findViewById(R.id.title_back).setOnClickListener(this);
        mTitleItem = (SettingItem) findViewById(R.id.item_device_title);
        mTitleItem.setmRightTv(mDeviceInfo.getTitle());
        // Each id must exist in the layout, since the item is used without a null check.
        int[] rows = {R.id.item_device_title, R.id.item_device_health, R.id.item_device_screen_protect,
                R.id.item_device_mute, R.id.item_device_space, R.id.item_device_family, R.id.item_device_remote,
                R.id.item_device_key_guide};
        for (int row : rows) {
            View item = findViewById(row);
            item.setOnClickListener(this);
            item.setVisibility(showsRow(row) ? View.VISIBLE : View.GONE);
        }
        mCaptureItem = (SettingItem) findViewById(R.id.item_device_capture);
        // This class's showsRow never accepts the capture row; only an override can show it.
        mCaptureItem.setVisibility(showsRow(R.id.item_device_capture) ? View.VISIBLE : View.GONE);
        mCaptureItem.setChecked(mDeviceInfo.isAllowCaptureVideo());
        mCaptureItem.setSwitchChangeListener(new SettingItem.ISwitchListener() {
            @Override
            public void onSwitchChange(View view, boolean isChecked) {
            }

            @Override
            public void onSwitchClick(View view, boolean isChecked) {
                // Sends "1" for on and "0" for off under the captureVideo key. The outcome comes
                // back to actionPerformed with the same key as args[0].
                GlobalManager.getInstance().getPadSettingManager().asyncSetDeviceSetting(mDeviceInfo.getSn(),
                        CAPTURE_VIDEO, isChecked ? "1" : "0");
            }
        });
        // Registered only after the views exist, because actionPerformed reads mCaptureItem.
        GlobalManager.getInstance().getPadSettingManager().registerActionListener(this);
    }

    /**
     * Used both as the setting key sent to the device and as the filter on the replies.
     */
    private static final String CAPTURE_VIDEO = "captureVideo";

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getPadSettingManager().removeActionListener(this);
        super.onDestroy();
    }

    /** The small-video switch: kept on the device once saved, set back when saving failed. */
    @Override
    public Object actionPerformed(int actionId, Object... args) {
        // Replies for any other setting key are left alone.
        if ((actionId == 66781193 || actionId == 66781194) && CAPTURE_VIDEO.equals(args[0])) {
            if (actionId == 66781193) {
                // On success, the switch's current state becomes the stored value and is written
                // through PadInfoWrapper.
                mDeviceInfo.captureVideo = mCaptureItem.getChecked() ? "1" : "0";
                PadInfoWrapper.getInstance().savePad(mDeviceInfo);
            } else {
                // On failure, the switch goes back to the stored value. For example, stored "0"
                // with the switch flipped on returns it to off.
                mCaptureItem.setChecked(mDeviceInfo.isAllowCaptureVideo());
                CameraToast.showToast(this, R.string.modify_fail);
            }
            return Boolean.TRUE;
        }
        // Other actions get null.
        return null;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    protected String getPageTitle() {
        // A device with an empty title shows the generic device-settings heading.
        return TextUtils.isEmpty(mDeviceInfo.getTitle()) ? getString(R.string.device_setting) : mDeviceInfo.getTitle();
    }

    /** Whether this page offers the row; the family row only to the device's admin (role 1). */
    protected boolean showsRow(int row) {
        // For example, a device whose role is 2 shows the title, space and remote rows, but not
        // the family row. The health, screen-protect, mute and key-guide rows are hidden here.
        return row == R.id.item_device_title || row == R.id.item_device_space || row == R.id.item_device_remote
                || (row == R.id.item_device_family && mDeviceInfo.getRole() == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.item_device_title:
                // Only the rename page is opened for a result; the other pages are opened without
                // one.
                startActivityForResult(pageIntent(SettingDetialActivity.PAD_TITLE_ITEM), REQUEST_RENAME);
                break;
            case R.id.item_device_health:
                startActivity(pageIntent(SettingDetialActivity.PAD_HEALTH_ITEM));
                break;
            case R.id.item_device_screen_protect:
                startActivity(pageIntent(SettingDetialActivity.PAD_SCREEN_PROTECT_ITEM));
                break;
            case R.id.item_device_mute:
                startActivity(pageIntent(SettingDetialActivity.PAD_MUTE_MODE_ITEM));
                break;
            case R.id.item_device_space:
                startActivity(pageIntent(SettingDetialActivity.PAD_DISC_SPACE_ITEM));
                break;
            case R.id.item_device_family:
                startActivity(pageIntent(SettingDetialActivity.PAD_FAMILY_MANAGE_ITEM));
                break;
            case R.id.item_device_remote:
                openRemoteSetting();
                break;
            case R.id.item_device_key_guide:
                startActivity(pageIntent(SettingDetialActivity.STORY_MACHINE_KEY_ITEM));
                break;
            default:
                break;
        }
    }

    /** Story machines have their own page; a robot needs setting_v1 in its support JSON. */
    private void openRemoteSetting() {
        // A story machine skips the support check and goes straight to its own settings activity.
        if (mDeviceInfo.isStoryMachine()) {
            Intent intent = new Intent(this, MachineSettingActivity.class);
            intent.putExtra("dev", mDeviceInfo);
            startActivity(intent);
            return;
        }
        DeviceCloudSettingSupport ds = null;
        try {
            ds = new Gson().fromJson(mDeviceInfo.getSupport(), DeviceCloudSettingSupport.class);
        } catch (Exception e) {
            // an unreadable support JSON offers no remote settings
        }
        // Any exception while parsing leaves ds null, so remote settings are offered only when
        // setting_v1 equals 1. For example, a support value of {"setting_v1":0} gets the
        // not-supported toast.
        if (ds != null && ds.getSetting_v1() == 1) {
            KibotSettingActivity.startActivity(this, mDeviceInfo);
        } else {
            CameraToast.showToast(this, R.string.remote_set_not_support);
        }
    }

    protected Intent pageIntent(String key) {
        Intent intent = new Intent(this, SettingDetialActivity.class);
        // EXTRA_KEY tells SettingDetialActivity which page to show for the device passed with it.
        intent.putExtra(SettingDetialActivity.EXTRA_KEY, key);
        intent.putExtra(SettingDetialActivity.EXTRA_DEVICE, mDeviceInfo);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no rename comes back, no result is set, so the caller receives RESULT_CANCELED.
        if (requestCode == REQUEST_RENAME && resultCode == RESULT_OK && data != null) {
            mDeviceInfo.title = data.getStringExtra(SettingDetialActivity.EXTRA_TITLE);
            mTitleItem.setmRightTv(mDeviceInfo.getTitle());
            ((TextViewWithFont) findViewById(R.id.title_text)).setText(getPageTitle());
            // The returned device carries the new title, so the caller can update its own copy.
            setResult(RESULT_OK, new Intent().putExtra("dev", mDeviceInfo));
        }
    }
}

package com.qihoo360.homecamera.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.fragment.BaseFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PersonCenterFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The personal centre: hosts PersonCenterFragment and keeps the user's device list it shows. The
 * list comes from the "devices" extra and is refreshed from the server on start (the fragment
 * takes the new list from the camera manager's answer and hands it back through setList).
 */
public class PersonCenterActivity extends BaseActivity {

    public static final String EXTRA_DEVICES = "devices";

    private ArrayList<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        ArrayList<DeviceInfo> devices = getIntent().getParcelableArrayListExtra(EXTRA_DEVICES);
        if (devices != null) {
            mDeviceList = devices;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.person_center_content, PersonCenterFragment.newInstance()).commit();
        }
        GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
    }

    public ArrayList<DeviceInfo> getDeviceList() {
        return mDeviceList;
    }

    public void setList(ArrayList<DeviceInfo> list) {
        mDeviceList = list == null ? new ArrayList<DeviceInfo>() : list;
    }

    /** Drops the device with this sn from the list (in place, the adapter shares the list). */
    public void removeDevice(String sn) {
        Iterator<DeviceInfo> it = mDeviceList.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(sn, it.next().sn)) {
                it.remove();
            }
        }
    }

    /**
     * A picture chosen in the album comes back to the activity (the album is started with it);
     * the page that asked crops it as a gallery pick (50000).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseFragment.REQUEST_CHANGE_AVATAR) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.person_center_content);
            if (fragment != null) {
                fragment.onActivityResult(50000, resultCode, data);
            }
        }
    }
}

package com.qihoo360.homecamera.mobile.manager;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.DeviceInfoList;

import java.util.ArrayList;

public class CameraManager extends ActionPublisherWithThreadPoolBase {

    private static final String POOL = "CameraManager";

    // --- W1 main screen: the device list ---

    /**
     * Loads the user's devices (page 0: all), keeps them in PadInfoWrapper, then publishes
     * 65929236 and 65929238 with the ArrayList of DeviceInfo; on failure 65929219 with the
     * server's message (none when the server can't be reached).
     */
    public void asyncLoadMyCamera(int page) {
        mThreadPool.submit(POOL, new NamedAsyncJob("LoadMyCamera", page));
    }

    /** The same reload of every device of the user. */
    public void asyncLoadAllPad() {
        mThreadPool.submit(POOL, new NamedAsyncJob("LoadMyCamera", 0));
    }

    /** Reloads one device, stores it and publishes 65929239 with its DeviceInfo. */
    public void asyncLoadPadBySn(String sn) {
        mThreadPool.submit(POOL, new NamedAsyncJob("LoadPadBySn", sn));
    }

    private ArrayList<DeviceInfo> loadDevices(int page) {
        DeviceInfoList answer = Api.Camera.getCameraList(page);
        if (answer.errorCode != 0) {
            if (TextUtils.isEmpty(answer.errorMsg)) {
                publishAction(65929219);
            } else {
                publishAction(65929219, answer.errorMsg);
            }
            return null;
        }
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        if (answer.data != null && answer.data.device != null) {
            devices.addAll(answer.data.device);
        }
        return devices;
    }

    private void doLoadMyCamera(int page) {
        ArrayList<DeviceInfo> devices = loadDevices(page);
        if (devices != null) {
            PadInfoWrapper.getInstance().saveAll(devices);
            publishAction(65929236, devices);
            publishAction(65929238, devices);
        }
    }

    private void doLoadPadBySn(String sn) {
        ArrayList<DeviceInfo> devices = loadDevices(0);
        if (devices != null) {
            for (DeviceInfo info : devices) {
                if (TextUtils.equals(info.sn, sn)) {
                    PadInfoWrapper.getInstance().savePad(info);
                    publishAction(65929239, info);
                }
            }
        }
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        switch (jobName) {
            case "LoadMyCamera":
                doLoadMyCamera((Integer) args[0]);
                break;
            case "LoadPadBySn":
                doLoadPadBySn((String) args[0]);
                break;
        }
    }
}

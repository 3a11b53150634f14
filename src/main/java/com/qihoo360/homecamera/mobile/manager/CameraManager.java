package com.qihoo360.homecamera.mobile.manager;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.DeviceInfoList;
import com.qihoo360.homecamera.mobile.entity.Head;
import java.util.ArrayList;

public class CameraManager extends ActionPublisherWithThreadPoolBase {

    // Binding a device and naming it

    /** The cloud's errorCode for a device that already has an admin. */
    private static final int ERR_DEVICE_ALREADY_BOUND = 20;

    /**
     * Binds the device sn to the user as its admin: 65929220 (sn) / 65929227 (msg) already bound /
     * 65929221 (msg) unknown device or other failure.
     */
    public void asyncLoadBindDevice(String sn, String bindType) {
        mThreadPool.submit("bind", new NamedAsyncJob("bind_device", sn, bindType));
    }

    /** Names the device: 65929224 / 65929225 (msg). */
    public void asyncModifyTitleAndHeadView(String sn, String title) {
        mThreadPool.submit("bind", new NamedAsyncJob("modify_title", sn, title));
    }

    private boolean doBindJob(String jobName, Object... args) {
        if ("bind_device".equals(jobName)) {
            Head head = Api.request(true, "/app/device/bind", Head.class, "sn", (String) args[0], "bindType", (String) args[1]);
            if (ShareManager.ok(head)) {
                asyncLoadMyCamera(0);
                publishAction(65929220, args[0]);
            } else if (head != null && head.errorCode == ERR_DEVICE_ALREADY_BOUND) {
                publishAction(65929227, ShareManager.msg(head));
            } else {
                publishAction(65929221, ShareManager.msg(head));
            }
            return true;
        }
        if ("modify_title".equals(jobName)) {
            Head head = Api.request(true, "/app/device/setTitle", Head.class, "sn", (String) args[0], "title", (String) args[1]);
            if (ShareManager.ok(head)) {
                asyncLoadMyCamera(0);
                publishAction(65929224);
            } else if (head == null) {
                publishAction(65929225);
            } else {
                publishAction(65929225, ShareManager.msg(head));
            }
            return true;
        }
        return false;
    }

    private static final String POOL = "CameraManager";

    // The main screen: the device list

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
        if (doBindJob(jobName, args)) {
            return;
        }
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

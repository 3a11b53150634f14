package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.entity.Head;

public class CameraManager extends ActionPublisherWithThreadPoolBase {

    // ---- Binding a device and naming it (W6) ----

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
            Head head = ShareManager.request(true, "/app/device/bind", Head.class, "sn", (String) args[0], "bindType", (String) args[1]);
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
            Head head = ShareManager.request(true, "/app/device/setTitle", Head.class, "sn", (String) args[0], "title", (String) args[1]);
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

    // ---- end W6 ----

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        if (doBindJob(jobName, args)) {
            return;
        }
    }
}

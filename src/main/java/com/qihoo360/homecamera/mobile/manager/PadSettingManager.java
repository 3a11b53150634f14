package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.Head;

public class PadSettingManager extends ActionPublisherWithThreadPoolBase {

    // Family member rights

    /**
     * Changes the rights of the member qid on the device sn; acl is JSON with the keys to change
     * (remote_view, capture_video: "1" allowed): 66781189 (acl) / 66781190 (msg).
     */
    public void asyncSetAcl(String qid, String sn, String acl) {
        mThreadPool.submit("acl", new NamedAsyncJob("set_acl", qid, sn, acl));
    }

    private boolean doAclJob(String jobName, Object... args) {
        if ("set_acl".equals(jobName)) {
            Head head = Api.request(true, "/app/share/setAcl", Head.class, "qid", (String) args[0],
                    "sn", (String) args[1], "acl", (String) args[2]);
            if (ShareManager.ok(head)) {
                publishAction(66781189, args[2]);
            } else {
                publishAction(66781190, ShareManager.msg(head));
            }
            return true;
        }
        return false;
    }

    // Device settings pages
    private static final String POOL_DEVICE_SETTING = "PadSettingManager-setting";

    /**
     * Saves one setting of the device (key, value as JSON text); answers 66781193 (key) or
     * 66781194 (key, message).
     */
    public void asyncSetDeviceSetting(String sn, String key, String value) {
        mThreadPool.submit(POOL_DEVICE_SETTING, new NamedAsyncJob("SetDeviceSetting", sn, key, value));
    }

    private boolean doDeviceSettingJob(String jobName, Object... args) {
        if (!"SetDeviceSetting".equals(jobName)) {
            return false;
        }
        String key = (String) args[1];
        Head head = Api.request(true, "/app/device/setting", Head.class, "sn", (String) args[0], "key", key, "value", (String) args[2]);
        if (head.errorCode == 0) {
            publishAction(66781193, key);
        } else {
            publishAction(66781194, key, head.errorMsg);
        }
        return true;
    }
    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        if (doAclJob(jobName, args) || doDeviceSettingJob(jobName, args)) {
            return;
        }
    }
}

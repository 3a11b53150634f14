package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.entity.Head;

public class PadSettingManager extends ActionPublisherWithThreadPoolBase {

    // ---- Family member rights (W6) ----

    /**
     * Changes the rights of the member qid on the device sn; acl is JSON with the keys to change
     * (remote_view, capture_video: "1" allowed): 66781189 / 66781190 (msg).
     */
    public void asyncSetAcl(String qid, String sn, String acl) {
        mThreadPool.submit("acl", new NamedAsyncJob("set_acl", qid, sn, acl));
    }

    private boolean doAclJob(String jobName, Object... args) {
        if ("set_acl".equals(jobName)) {
            Head head = ShareManager.request(true, "/app/share/setAcl", Head.class, "qid", (String) args[0],
                    "sn", (String) args[1], "acl", (String) args[2]);
            if (ShareManager.ok(head)) {
                publishAction(66781189);
            } else {
                publishAction(66781190, ShareManager.msg(head));
            }
            return true;
        }
        return false;
    }

    // ---- end W6 ----

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        if (doAclJob(jobName, args)) {
            return;
        }
    }
}

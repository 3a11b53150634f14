package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.entity.Head;

public class UserInfoManager extends ActionPublisherWithThreadPoolBase {

    // ---- Family relation (W6) ----

    /**
     * Sets the relation JSON (relation_tag, relation_title) of the member sqid on the device sn;
     * an empty sqid sets the user's own: 66650118 / 66650119 (msg).
     */
    public void asyncShareSetRelation(String sn, String relation, String sqid) {
        mThreadPool.submit("relation", new NamedAsyncJob("share_set_relation", sn, relation, sqid));
    }

    private boolean doRelationJob(String jobName, Object... args) {
        if ("share_set_relation".equals(jobName)) {
            Head head = ShareManager.request(true, "/app/share/setRelation", Head.class, "sn", (String) args[0],
                    "relation", (String) args[1], "qid", (String) args[2]);
            if (ShareManager.ok(head)) {
                publishAction(66650118);
            } else {
                publishAction(66650119, ShareManager.msg(head));
            }
            return true;
        }
        return false;
    }

    // ---- end W6 ----

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        if (doRelationJob(jobName, args)) {
            return;
        }
    }
}

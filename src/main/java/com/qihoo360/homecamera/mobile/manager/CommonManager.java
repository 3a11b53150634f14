/*
 * Runs the firmware version check on the manager's named pool. checkFMNewVersion queues a job,
 * asyncDoNamedJob routes it by name, and doCheckFMNewVersion sends a GET with the four values as
 * query parameters and publishes the answer.
 */
package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.Update;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;

public class CommonManager extends ActionPublisherWithThreadPoolBase {

    private static final String POOL = "CommonManager";

    // The main screen: firmware versions

    /**
     * Asks whether a newer firmware than version/code exists for the device sn (type 1: story
     * machine firmware): 1625292820 with the type and the Update.
     */
    public void checkFMNewVersion(int type, String version, int code, String sn) {
        // The ints are boxed into the job's Object args and unboxed again by the casts in
        // asyncDoNamedJob, so the argument order here must match that switch.
        mThreadPool.submit(POOL, new NamedAsyncJob("CheckFMNewVersion", type, version, code, sn));
    }

    private void doCheckFMNewVersion(int type, String version, int code, String sn) {
        Update answer = Api.execute(OkHttpUtils.get().url("/app/fm/checkVersion")
                .addParams("type", String.valueOf(type)).addParams("version", version)
                .addParams("code", String.valueOf(code)).addParams("sn", sn), Update.class);
        // Only a successful answer is published; an error answer produces no action at all.
        if (answer.errorCode == 0) {
            publishAction(1625292820, type, answer);
        }
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        switch (jobName) {
            case "CheckFMNewVersion":
                doCheckFMNewVersion((Integer) args[0], (String) args[1], (Integer) args[2], (String) args[3]);
                break;
        }
    }
}

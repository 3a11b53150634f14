package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.SpaceInfoList;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;

public class UserInfoManager extends ActionPublisherWithThreadPoolBase {

    private static final String POOL = "UserInfoManager";

    // --- W1 main screen: cloud space ---

    /** The device's cloud space use: 66650124 with the SpaceInfoList. */
    public void asyncGetSpaceInfo(String sn) {
        mThreadPool.submit(POOL, new NamedAsyncJob("GetSpaceInfo", sn));
    }

    private void doGetSpaceInfo(String sn) {
        SpaceInfoList answer = Api.execute(OkHttpUtils.get().url("/app/space/info").addParams("sn", sn),
                SpaceInfoList.class);
        if (answer.errorCode == 0) {
            publishAction(66650124, answer);
        }
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        switch (jobName) {
            case "GetSpaceInfo":
                doGetSpaceInfo((String) args[0]);
                break;
        }
    }
}

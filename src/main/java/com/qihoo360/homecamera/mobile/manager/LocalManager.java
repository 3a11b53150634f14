package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;

public class LocalManager extends ActionPublisherWithThreadPoolBase {

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
    }
}

/*
 * Action publisher built on the base thread-pool class that defines no named jobs of its own.
 */
package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;

public class ApplicationManager extends ActionPublisherWithThreadPoolBase {

    public ApplicationManager() {
        super();
    }

    /**
     * The body is empty, so any named job dispatched here is dropped without effect.
     */
    @Override
    protected void asyncDoNamedJob(String jobName,
            Object... args) {

    }
}

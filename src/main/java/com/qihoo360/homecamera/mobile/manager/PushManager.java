/*
 * Runs push-related jobs on named thread pools and publishes the result through the base
 * publisher. The constructor registers two pools: a fixed pool of three threads and a cached pool
 * built with PoolThreadFactory. Each pool name ends with a formatted date. asyncMasterRefuse
 * queues a job named "MasterRefuse" on the high-priority pool. When that job reaches
 * asyncDoNamedJob, the name is matched and doMasterRefuse publishes a fixed action code with the
 * title.
 */
package com.qihoo360.homecamera.mobile.manager;

import android.app.Application;
import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.manager.workpool.PoolThreadFactory;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.Date;
import java.util.concurrent.Executors;

public class PushManager extends ActionPublisherWithThreadPoolBase {
    private final Application mApp;
    private final String mPoolNameHighPriority;
    private final String mPoolNameLowPriority;

    public PushManager(Application app) {
        super();
        mApp = app;

        // The pool names are computed once and kept in final fields, because initPool and submit
        // both refer to a pool by this exact string.
        mPoolNameHighPriority = "PushManager-high-priority-"
                + Utils.DATE_FORMAT_3.format(new Date());
        mPoolNameLowPriority = "PushManager-low-priority-"
                + Utils.DATE_FORMAT_3.format(new Date());
        mThreadPool.initPool(mPoolNameHighPriority,
                Executors.newFixedThreadPool(3));
        mThreadPool
                .initPool(mPoolNameLowPriority,
                        Executors.newCachedThreadPool(new PoolThreadFactory(
                                mPoolNameLowPriority)));
    }

    public void asyncMasterRefuse(Object... args) {
        // The job name must equal the string compared in asyncDoNamedJob; otherwise the job does
        // nothing.
        mThreadPool.submit(mPoolNameHighPriority, new NamedAsyncJob(
                "MasterRefuse", args));
    }

    @Override
    protected void asyncDoNamedJob(String jobName,
            Object... args) {

        // Only "MasterRefuse" is handled. args[0] must be a String: an empty args array throws
        // ArrayIndexOutOfBoundsException, and a non-String value throws ClassCastException.
        if (TextUtils.equals(jobName, "MasterRefuse")) {
            doMasterRefuse((String) args[0]);
        }
    }

    public void doMasterRefuse(String title) {
        publishAction(66715649, title);
    }

}

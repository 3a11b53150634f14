/*
 * Gathers the last 500 lines of the device log and posts them with the common system info to the
 * server's log upload path. asyncPostLog queues a PostLog job on the log pool, and asyncDoNamedJob
 * passes each job to doLogJob, which claims only that name.
 */
package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NeverKillManager extends ActionPublisherWithThreadPoolBase {

    // Personal centre and settings
    private static final String POOL_LOG = "NeverKillManager-log";

    /** Sends the app's recent log lines with the system info, to go with a feedback. */
    public void asyncPostLog() {
        mThreadPool.submit(POOL_LOG, new NamedAsyncJob("PostLog"));
    }

    /**
     * Returns false for any other name; for PostLog it returns true even when reading or uploading
     * failed.
     */
    private boolean doLogJob(String jobName, Object... args) {
        if (!"PostLog".equals(jobName)) {
            return false;
        }
        StringBuilder log = new StringBuilder();
        try {
            // -d dumps the buffer and exits instead of following it, -v time prefixes each line
            // with its time, and -t 500 keeps only the last 500 lines.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-t", "500"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            CLog.e(e);
        }
        // The upload runs even if reading failed, carrying whatever lines were gathered, possibly
        // none.
        try {
            OkHttpUtils.post().url("/app/log/upload").addParams("sys", Utils.getCommonSystemInfo())
                    .addParams("log", log.toString()).build().execute();
        } catch (Exception e) {
            CLog.e(e);
        }
        return true;
    }
    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        if (doLogJob(jobName, args)) {
            return;
        }
    }
}

package com.qihoo360.homecamera.mobile.manager;

import com.qihoo360.homecamera.machine.preferences.Preferences;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;

import org.json.JSONObject;

public class AppServerManager extends ActionPublisherWithThreadPoolBase {

    private static final String POOL = "AppServerManager";

    // The main screen: story machine server settings

    /**
     * Fetches a setting of the story machine server by method name ("get_mic_type",
     * "get_voice_conf") and keeps its data in the machine Preferences; a mic type fetched also
     * restarts its 24 h validity.
     */
    public void doMethod(String method) {
        mThreadPool.submit(POOL, new NamedAsyncJob("DoMethod", method));
    }

    private void doDoMethod(String method) {
        try {
            JSONObject answer = new JSONObject(OkHttpUtils.machinePost().url("/appserver/doMethod")
                    .addParams("method", method).build().execute());
            if (answer.optInt("errorCode", -1) == 0) {
                Preferences.saveMethodResult(method, answer.isNull("data") ? "" : answer.optString("data"));
                if ("get_mic_type".equals(method)) {
                    Preferences.setQueryMicTypeTimestamp((int) (System.currentTimeMillis() / 1000));
                }
            }
        } catch (Exception e) {
            CLog.e(e);
        }
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        switch (jobName) {
            case "DoMethod":
                doDoMethod((String) args[0]);
                break;
        }
    }
}

/*
 * Serves as the job target and, each time the system runs one of its jobs, restarts the push
 * client through PushTermAgent.init using the PushInitParam last stored in KeepaliveManager. The
 * work runs synchronously in onStartJob, so it returns false to tell the system the job is already
 * done.
 */
package com.qihoo.pushsdk.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.qihoo.pushsdk.local.PushTermAgent;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePerferenceUtils;

@TargetApi(21)
public class PushKeepLiveJobSerivce extends JobService {

	private static final String TAG = "PushKeepLiveJobSerivce";

	/**
	 * Static, so one lookup serves later jobs in the same process.
	 */
	private static KeepaliveManager keepaliveManager;

	private SharePerferenceUtils mSpUtils;

	public static final int PERIODIC_JOB_ID = 1;
	public static final int CHARGING_JOB_ID = 2;
	public static final int IDLE_JOB_ID = 3;
	public static final int UNMETERED_NETWORK_JOB_ID = 4;
	public static final long PERIODIC_TIME = 2 * 60 * 1000L;
	public static final long DELAY_TIME = 2 * 60 * 1000L;

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		LogUtils.d(TAG, "onStartJob");
		if (null == keepaliveManager) {
			keepaliveManager = KeepaliveManager
					.getInstance(getApplicationContext());
		}

		workJob(jobParameters);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		LogUtils.d(TAG, "onStopJob");
		// Returning false means a job stopped early is not rescheduled.
		return false;
	}

	private void workJob(JobParameters jobParameters) {
		LogUtils.d(TAG, "workJob");
		// KeepaliveManager keeps the param only in memory, so after a process restart it is null
		// until updatePushInitParam is called again.
		if (null != keepaliveManager.getPushInitParam()) {
			PushTermAgent.init(getApplicationContext(),
					keepaliveManager.getPushInitParam());
		} else {
			LogUtils.d(TAG, "workJob keepaliveManager.getPushInitParam() is null");
		}

	}

}

/*
 * Scheduled job that starts JustalkService when the app account is logged in and reports the job
 * as finished straight away.
 */
package com.qihoo360.homecamera.mobile.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;

@TargetApi(21)
public class MyJobService extends JobService {

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		CLog.d("----------------->");
		if (AccUtil.getInstance().isLogin()) {
			Intent msgIntent = new Intent(this, JustalkService.class);
			this.startService(msgIntent);
		}
		// Returning false tells the job scheduler that no work is still running for this job.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		CLog.d("-------------------------------------->");
		return false;
	}
}

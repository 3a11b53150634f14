/*
 * Switches the keepalive job service on or off on API 21 and up. Enabling sets the
 * PushKeepLiveJobSerivce component enabled, then schedules jobs with ids 1 to 4, each with its own
 * trigger: periodic, charging, idle or unmetered network. Disabling sets the component disabled
 * and cancels those ids. Each step has its own try block, so a failure is logged and the next step
 * still runs.
 */
package com.qihoo.pushsdk.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.utils.LogUtils;

public class PushJobServiceHelper {
	
	private static final String TAG = "PushJobServiceHelper";
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void init(Context context, boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			enableOrNot(enable, context);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void enableOrNot(boolean enable, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				enableOrDisableService(context, enable);
			} catch (Throwable e) {
				LogUtils.d(TAG, "PushKeepLiveJobSerivce.enableOrNot() PushKeepLiveJobSerivce error, e="
						+ e.getMessage());
			}
			// Component state is set first and jobs second; a failed state change is only logged,
			// so scheduling or cancelling is still tried.
			if (enable) {
				try {
					scheduleJobs(context);
				} catch (Throwable e) {
					LogUtils.e(TAG, "PushKeepLiveJobSerivce.enableOrNot() PushKeepLiveJobSerivce.scheduleJobs error, e=" + e.getMessage(),e);
				}
			} else {
				try {
					JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
					// only the four jobs scheduled below: the app's own jobs stay
					for (int id = PushKeepLiveJobSerivce.PERIODIC_JOB_ID; id <= PushKeepLiveJobSerivce.UNMETERED_NETWORK_JOB_ID; id++) {
						jobScheduler.cancel(id);
					}
				} catch (Throwable e) {
					LogUtils.e(TAG, "PushKeepLiveJobSerivce.enableOrNot() jobScheduler.cancelAll error, e=" + e.getMessage());
				}
			}
		}
	}
	
	private static void enableOrDisableService(Context context, boolean enable) {
		PackageManager pm = context.getPackageManager();
		ComponentName compName = new ComponentName(context.getPackageName(), PushKeepLiveJobSerivce.class.getName());
		if (pm != null) {
			// DONT_KILL_APP keeps the running app process alive while the component state changes.
			pm.setComponentEnabledSetting(compName,
					enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Ids 1 to 4 match the PERIODIC, CHARGING, IDLE and UNMETERED_NETWORK constants that the
	 * switch in schedule depends on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void scheduleJobs(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			schedule(1, context);
			schedule(2, context);
			schedule(3, context);
			schedule(4, context);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static void schedule(int JobId, Context context){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			LogUtils.d(TAG, "scheduleJob(): JobId=" + JobId);
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (null == jobScheduler) {
				LogUtils.d(TAG, "PushKeepLiveJobSerivce.schedule() jobScheduler is null");
				return;
			}
			
			JobInfo.Builder builder =
					new JobInfo.Builder(JobId, new ComponentName(context.getPackageName(), PushKeepLiveJobSerivce.class.getName()));
			// Ids 2 to 4 wait at least DELAY_TIME, two minutes, and then need charging, device
			// idle or an unmetered network. Id 1 repeats every PERIODIC_TIME, though from API 24
			// periodic jobs run at most every 15 minutes. An unknown id gets no constraint, which
			// build() rejects by throwing.
			switch (JobId) {
			case PushKeepLiveJobSerivce.PERIODIC_JOB_ID:
				builder.setPeriodic(PushKeepLiveJobSerivce.PERIODIC_TIME);
				break;
			case PushKeepLiveJobSerivce.CHARGING_JOB_ID:
				builder.setMinimumLatency(PushKeepLiveJobSerivce.DELAY_TIME);
				builder.setRequiresCharging(true);
				break;
			case PushKeepLiveJobSerivce.IDLE_JOB_ID:
				builder.setMinimumLatency(PushKeepLiveJobSerivce.DELAY_TIME);
				builder.setRequiresDeviceIdle(true);
				break;
			case PushKeepLiveJobSerivce.UNMETERED_NETWORK_JOB_ID:
				builder.setMinimumLatency(PushKeepLiveJobSerivce.DELAY_TIME);
				builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
				break;
			default:
				break;
			}
			JobInfo jobInfo = builder.build();
			int result = jobScheduler.schedule(jobInfo);
			// JobScheduler returns RESULT_SUCCESS (1) or RESULT_FAILURE (0). A failure is only
			// logged and never retried.
			if (result <= 0) {
				LogUtils.d(TAG, "KLServiceHelper.schedule() jobScheduler.schedule result <= 0");
			}
		}
	}
}

/*
 * Static helpers for the app: they format the current date, call durations and timestamps as
 * strings, work out an age from a birth time, check the camera facing and the foreground activity,
 * play short sounds, and look up a contact name by phone number. The three sound methods share
 * lazily created MediaPlayer fields that are built on the first play and reused after that. The
 * date-title logic depends on formatters held in Utils, and the sounds need Utils.getContext() to
 * return a usable context.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PhoneUtil {
	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Column order must match the index constants, with DISPLAY_NAME at 0 and NUMBER at 1; the
	 * photo and contact ID columns are fetched but never read in this class.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };

	/**
	 * Each player is created the first time its sound plays with nonzero volume, then reused; null
	 * means it has not been created yet or MediaPlayer.create returned null.
	 */
	private static MediaPlayer shootMP;
	private static MediaPlayer videoRecord;
	private static MediaPlayer holdUp;


	/**
	 * Formats with the default locale and time zone, joining year, month and day with underscores.
	 */
	public static String getDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	public static String getDetailDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM_dd_HH_mm_ss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	/**
	 * Example: 150 gives minute 2, second 30, so "00:02:30"; 3725 gives minute 62, hour 1, minute
	 * 2, second 3725-3600-120=5, so "01:02:05". Zero or negative input gives "00:00:00", and
	 * 360000 seconds or more (over 99 hours) is clamped to "99:59:59".
	 */
	public static String formatTime(int callSecond) {
		String timeStr = "";
		if (callSecond <= 0) {
			timeStr = "00:00:00";
		} else {
			int minute = callSecond / 60;
			if (minute < 60) {
				int second = callSecond % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				int hour = minute / 60;
				if (hour > 99) {
					timeStr = "99:59:59";
				} else {
					minute = minute % 60;
					int second = callSecond - hour * 3600 - minute * 60;
					timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
							+ unitFormat(second);
				}
			}
		}
		return timeStr;
	}

	/**
	 * Only 0 to 9 get a leading zero, so 7 becomes "07", 42 stays "42" and -3 stays "-3".
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	/**
	 * Checks only the top activity of the most recent task, comparing its full class name exactly;
	 * a null context or empty name returns false.
	 */
	public static boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			CLog.e("phone_test", "isForeground:className" + className + ":"
					+ cpn.getClassName());
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * time must be epoch milliseconds as a decimal string, because Long.valueOf throws on anything
	 * else. Days are compared as DATE_FORMAT_5 strings split on "-". If either split does not give
	 * three fields, the result is "".
	 */
	public static String getTitleDateString(boolean needYear, String time) {
		long timeMillis = Long.valueOf(time).longValue();
		Date date = new Date(timeMillis);

		long curTime = System.currentTimeMillis();
		long calcTime = date.getTime();
		String curDay = Utils.DATE_FORMAT_5.format(curTime);
		String calcDay = Utils.DATE_FORMAT_5.format(calcTime);
		String[] curSplit = curDay.split("-");
		String[] calcSplit = calcDay.split("-");
		if (curSplit.length == 3 && calcSplit.length == 3) {
			if (calcDay.equals(curDay)) {
				return "今天 " + Utils.DATE_FORMAT_9.format(date);
			}

			// 24 * 3600 * 1000 is int arithmetic giving 86,400,000, and the two-day value
			// 172,800,000 also fits in an int.
			String yesterday = Utils.DATE_FORMAT_5.format(curTime
					- 24 * 3600 * 1000);
			if (yesterday.equals(calcDay)) {
				return "昨天 " + Utils.DATE_FORMAT_9.format(date);
			}

			String dayBeforeYesterday = Utils.DATE_FORMAT_5.format(curTime
					- 2 * 24 * 3600 * 1000);
			if (dayBeforeYesterday.equals(calcDay)) {
				return "前天 " + Utils.DATE_FORMAT_9.format(date);
			}

			// The year form is used only when needYear is set and the first dash field of the two
			// day strings differs; otherwise DATE_FORMAT_8 and DATE_FORMAT_9 are concatenated.
			if (needYear
					&& !(curSplit[0].equalsIgnoreCase(calcSplit[0]))) {
				return Utils.DATE_FORMAT_6.format(date);
			} else {
				return Utils.DATE_FORMAT_8.format(date)
						+ Utils.DATE_FORMAT_9.format(date);
			}
		} else {
			return "";
		}
	}

	/**
	 * The argument is passed to setTimeInMillis, so it is read as milliseconds. The time of day is
	 * dropped by rebuilding a GregorianCalendar from year, month and date only. Worked example:
	 * birth day 20, today day 5 gives -15 days, so one month is borrowed and, if the previous
	 * month has 30 days, 15 days remain.
	 */
	public static String formatSecond(Context context, long seconds) {
		Calendar calDateOfBirth = Calendar.getInstance();
		calDateOfBirth.setTimeInMillis(seconds);

		Calendar calDateOfNow = Calendar.getInstance();
		Calendar cal = new GregorianCalendar(
				calDateOfBirth.get(Calendar.YEAR),
				calDateOfBirth.get(Calendar.MONTH),
				calDateOfBirth.get(Calendar.DATE));

		int dayOfMonth = calDateOfNow.get(Calendar.DAY_OF_MONTH)
				- cal.get(Calendar.DAY_OF_MONTH);
		int monthOfYear = calDateOfNow.get(Calendar.MONTH)
				- cal.get(Calendar.MONTH);
		int year = calDateOfNow.get(Calendar.YEAR) - cal.get(Calendar.YEAR);

		if (dayOfMonth < 0) {
			monthOfYear = monthOfYear - 1;
			// Stepping now back one month makes getActualMaximum return the length of the previous
			// month, which is the month being borrowed from.
			calDateOfNow.add(Calendar.MONTH, -1);
			dayOfMonth = (dayOfMonth + calDateOfNow
					.getActualMaximum(Calendar.DAY_OF_MONTH));
		}

		// Example: birth in November, now in February gives 1-10=-9, which wraps to 3 months and
		// takes one year off.
		if (monthOfYear < 0) {
			monthOfYear = (monthOfYear + 12) % 12;
			year = year - 1;
		}

		return context.getString(R.string.baby_age, year, monthOfYear,
				dayOfMonth);
	}

	/**
	 * Uses the same borrow arithmetic as formatSecond but returns only the whole years.
	 */
	public static int formatAge(long seconds) {
		Calendar calDateOfBirth = Calendar.getInstance();
		calDateOfBirth.setTimeInMillis(seconds);

		Calendar calDateOfNow = Calendar.getInstance();

		Calendar cal = new GregorianCalendar(
				calDateOfBirth.get(Calendar.YEAR),
				calDateOfBirth.get(Calendar.MONTH),
				calDateOfBirth.get(Calendar.DATE));

		int dayOfMonth = calDateOfNow.get(Calendar.DAY_OF_MONTH)
				- cal.get(Calendar.DAY_OF_MONTH);
		int monthOfYear = calDateOfNow.get(Calendar.MONTH)
				- cal.get(Calendar.MONTH);
		int year = calDateOfNow.get(Calendar.YEAR) - cal.get(Calendar.YEAR);

		if (dayOfMonth < 0) {
			monthOfYear = monthOfYear - 1;
			calDateOfNow.add(Calendar.MONTH, -1);
			dayOfMonth = (dayOfMonth + calDateOfNow
					.getActualMaximum(Calendar.DAY_OF_MONTH));
		}

		if (monthOfYear < 0) {
			monthOfYear = (monthOfYear + 12) % 12;
			year = year - 1;
		}

		return year;
	}

	/**
	 * Camera.getNumberOfCameras and getCameraInfo exist only from GINGERBREAD on, so older
	 * versions report no camera; one CameraInfo is reused for every index.
	 */
	private static boolean checkCameraFacing(final int facing) {
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}

		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasBackFacingCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static boolean hasFrontFacingCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	private static void savePhoneRecord() {
	}

	public static void mute(int callId, boolean isMute) {
	}

	/**
	 * Plays only when the voice-call stream volume is nonzero. The second null check covers
	 * MediaPlayer.create returning null.
	 */
	public static void playSnapshotSound() {
		AudioManager audioManager = (AudioManager) Utils.getContext()
				.getSystemService(Context.AUDIO_SERVICE);

		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		if (streamVolume != 0) {
			if (shootMP == null) {
				shootMP = MediaPlayer.create(Utils.getContext(),
						R.raw.snap);
			}
			if (shootMP != null) {
				shootMP.start();
			}
		}
	}

	/**
	 * Same volume check and lazy player reuse as playSnapshotSound, using the video_record sound.
	 */
	public static void playVideoRecordSound() {
		AudioManager audioManager = (AudioManager) Utils.getContext()
				.getSystemService(Context.AUDIO_SERVICE);

		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		if (streamVolume != 0) {
			if (videoRecord == null) {
				videoRecord = MediaPlayer.create(Utils.getContext(),
						R.raw.video_record);
			}
			if (videoRecord != null) {
				videoRecord.start();
			}
		}
	}

	/**
	 * Same pattern again, with the hold_up sound.
	 */
	public static void playHoldUpSound() {
		AudioManager audioManager = (AudioManager) Utils.getContext()
				.getSystemService(Context.AUDIO_SERVICE);

		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		if (streamVolume != 0) {
			if (holdUp == null) {
				holdUp = MediaPlayer.create(Utils.getContext(),
						R.raw.hold_up);
			}
			if (holdUp != null) {
				holdUp.start();
			}
		}
	}

	public static void setFlickerAnimation(TextView textView) {
	}

	/**
	 * 联系人读取
	 */
	public static String getPhoneContacts(Context context, String phone, String relation) {
		try {
			// Any exception, such as a failed query or a null phone once a number is compared, is
			// caught below and falls back to "relation(phone)".
			ContentResolver resolver = context.getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);

			String phoneNumber = "";

			if (phoneCursor != null) {
				try {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					// Only spaces are stripped from the stored number, so the caller's phone must
					// match every other character exactly. A match returns just "(name)" without
					// the relation.
					if (phone.equals(phoneNumber.replace(" ", ""))) {
						return "(" + phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX)
								+ ")";
					}
				}
				} finally {
					// The finally block closes the cursor on the early return from a match as well
					// as after a full scan.
					phoneCursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return relation + "(" + phone + ")";
		}

		return relation + "(" + phone + ")";
	}
}

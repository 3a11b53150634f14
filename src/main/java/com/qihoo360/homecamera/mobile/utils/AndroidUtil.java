/*
 * Static helpers for the soft keyboard, package and version data, device identity, storage space,
 * the foreground task, the local IPv4 address and the phone model. Version name, version code and
 * device id are cached in SysConfig's static fields, which other code can read; the phone model is
 * cached in a static field here. The keyboard helpers delay their work, by 200 ms on a Timer
 * thread or 100 ms through a Handler, so that they run after the current view work.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo360.homecamera.mobile.SysConfig;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 软键盘操作及工具类
 *
 *
 */
public class AndroidUtil {
    /**
     * 使输出键盘
     *
     * @param context
     */
    public static void displaySoftInput(final Context context) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Focus must be enabled and requested before the simulated tap, or the field will not take
     * keyboard input.
     */
    public static void displaySoftInput(EditText primaryTextField) {
        primaryTextField.setFocusable(true);
        primaryTextField.setFocusableInTouchMode(true);
        primaryTextField.requestFocus();
        setKeyboardFocus(primaryTextField);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread. After 100 ms a down and up event at (0,0) act as a tap
     * that opens the keyboard, the events are recycled, and the cursor moves to the end of the
     * text.
     */
    private static void setKeyboardFocus(final EditText primaryTextField) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent mEvent1;
                MotionEvent mEvent2;
                mEvent1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                mEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                primaryTextField.dispatchTouchEvent(mEvent1);
                primaryTextField.dispatchTouchEvent(mEvent2);
                mEvent1.recycle();
                mEvent2.recycle();
                primaryTextField.setSelection(primaryTextField.length());
            }
        }, 100);
    }


    /**
     * 隐藏键盘
     *
     * @param context
     * @param windToken
     */
    public static void hideSoftInput(final Context context,
                                     final IBinder windToken) {
        if (windToken != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(windToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 获取包的Uid
     *
     * @return
     */
    public static int getAppUid(Context mContext) {
        int appUid = 0;

        try {
            ApplicationInfo ai = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            appUid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appUid;
    }

    /**
     * getPackageInfo returns null on failure, so pi.versionName throws and the catch keeps the
     * previous SysConfig value, or "" if it was never set.
     */
    public static String getVersionName(Context mContext) {
        try {
            PackageInfo pi = getPackageInfo(mContext, null);
            SysConfig.VERSION_NAME = pi.versionName;
        } catch (Exception e) {
        }
        if (SysConfig.VERSION_NAME == null)
            SysConfig.VERSION_NAME = "";
        return SysConfig.VERSION_NAME;
    }

    /**
     * Resets SysConfig.VERSION_CODE to 0 on any failure, unlike getVersionName, which keeps the
     * old value.
     */
    public static int getVersionCode(Context mContext) {
        try {
            PackageInfo pi = getPackageInfo(mContext, null);
            SysConfig.VERSION_CODE = pi.versionCode;
        } catch (Exception e) {
            SysConfig.VERSION_CODE = 0;
        }
        return SysConfig.VERSION_CODE;
    }

    /**
     * A null packageName means this app's own package. Returns null when the package is not
     * installed.
     */
    public static PackageInfo getPackageInfo(Context mContext, String packageName) {
        PackageInfo pi = null;

        try {
            String pkName = packageName != null ? packageName : mContext.getPackageName();
            pi = mContext.getPackageManager().getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Computed once: the telephony device id, else the Wi-Fi MAC address, hashed with MD5Util. An
     * empty result is stored as "", which the check treats as unset, so the lookup is retried on
     * the next call.
     */
    public static String getDeviceId(Context mContext) {
        if (SysConfig.DEV_ID == null || "".equals(SysConfig.DEV_ID)) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String devid = tm.getDeviceId();

            if (TextUtils.isEmpty(devid)) {
                WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();

                if (info != null)
                    devid = info.getMacAddress();
            }

            if (TextUtils.isEmpty(devid)) {
                devid = "";
            } else {//需要md5加密
                devid = MD5Util.getMD5code(devid);
            }

            SysConfig.DEV_ID = devid;
        }

        return SysConfig.DEV_ID;
    }

    public static boolean isSdcardAvailable() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null path means the external storage root. mkdirs creates the directory as a side effect.
     * The result is available blocks times block size; for example, 1000 blocks of 4096 bytes give
     * 4,096,000. Returns -1 when the directory cannot be made or StatFs fails.
     */
    public static long getFreeSpaces(String path) {
        long freeSpace = -1;
        String strpath = null;
        if (path == null) {
            strpath = Environment.getExternalStorageDirectory().getPath();
        } else {
            strpath = path;
        }
        File filePath = new File(strpath);
        filePath.mkdirs();
        if (!filePath.exists()) {
            return freeSpace;
        }
        try {
            StatFs stat = new StatFs(strpath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            freeSpace = availableBlocks * blockSize;
            // Zero free space with zero total blocks is reported as -1 (unknown); zero free space
            // on a volume that has blocks stays 0.
            if (freeSpace == 0) {
                if (stat.getBlockCount() == 0) {
                    freeSpace = -1;
                }
            }
        } catch (Exception e) {
            freeSpace = -1;
            return freeSpace;
        }
        return freeSpace;
    }

    /**
     * Reads the package of the top activity in the most recent task. Any exception, including an
     * empty task list, returns "".
     */
    public static String getCurrentRunningApplicationPackageName(Context context) {
        String currentRunningApplicationPackageName = "";
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> requestedTaskInfos = activityManager
                    .getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = requestedTaskInfos.get(0);
            ComponentName componentInfo = runningTaskInfo.topActivity;
            currentRunningApplicationPackageName = componentInfo.getPackageName();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentRunningApplicationPackageName;
    }

    /**
     * 获取本机的ip地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 判断某个包是否存在
     *
     * @param cx
     * @param packagename
     * @return
     */
    public static boolean existPackageName(Context cx, String packagename) {
        boolean flag = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = cx.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (packageInfo == null) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Starts as "UNKNOWN" so that the first getPhoneModel call replaces it with Build.MODEL.
     */
    private static String PHONE_MODEL = "UNKNOWN";

    /**
     * 获取设备型号
     *
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String getPhoneModel() {
        try {
            if (PHONE_MODEL == null || PHONE_MODEL.equals("") || PHONE_MODEL.toUpperCase().equals("UNKNOWN")) {
                if (Build.MODEL != null) {
                    PHONE_MODEL = Build.MODEL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PHONE_MODEL;
    }
}

/*
 * Keeps the Justalk calling stack initialised and logged in as a sticky Android service. onCreate
 * initialises the audio, video and Mtc libraries, registers in-process listeners for login,
 * messaging, incoming-call and logout notifications, and builds a runnable that calls loginJusCall
 * and reposts itself every 15 seconds. onStartCommand starts that retry loop only when the app
 * account is logged in and a network is available. The static flags in Constants are shared
 * between onCreate and loginJusCall, so a library that failed to initialise is tried again on the
 * next login attempt. onDestroy unregisters the listeners, stops the loop, releases the wake lock
 * and logs out.
 */
package com.qihoo360.homecamera.mobile.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcApi;
import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallDb;
import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcProf;
import com.justalk.cloud.zmf.ZmfAudio;
import com.justalk.cloud.zmf.ZmfVideo;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.JusCallConfig;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JustalkService extends Service {

    /**
     * Static, so one wake lock is shared by every instance of the service; onDestroy releases it
     * only if it is held.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * Checked first in loginJusCall, which returns at once while it is true; onCreate and
     * onStartCommand reset it to false.
     */
    private static boolean mIsShutDown = false;
    /**
     * Set only after the Mtc library is ready in onCreate, and required by onDestroy before it
     * calls MtcApi.logout.
     */
    public static boolean mAlreadyInit = false;
    private BroadcastReceiver mLoginOkReceiver;
    private BroadcastReceiver mImSendOkRcecive;
    private BroadcastReceiver mImSendDidFailRcecive;
    private BroadcastReceiver mImSendingRcecive;
    private BroadcastReceiver mCallIncomingReceiver;
    private BroadcastReceiver mLogoutedReceiver;
    private BroadcastReceiver mDidLogoutReceiver;
    private BroadcastReceiver mLoginFailedReceiver;
    /**
     * Created when the service object is built, so the retry runnable runs on the thread that
     * constructed the service.
     */
    private Handler mReloginJustalkHandler = new Handler();
    /**
     * Assigned only on the successful-init branch of onCreate, so it stays null when Mtc
     * initialisation fails.
     */
    private Runnable mReloginJustalkRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsShutDown = false;
        mWakeLock = ((PowerManager) getSystemService("power")).newWakeLock(268435482, "phoning");
        // Not reference counted, so a single release frees the lock however many times it was
        // acquired.
        mWakeLock.setReferenceCounted(false);
        CLog.startTimer("ZmfAudio");
        // ZmfAudio.initialize is called only while Constants.mInitAudioSuccess is true; a nonzero
        // result clears the flag, and loginJusCall retries initialisation while the flag is false.
        if (!Constants.mInitAudioSuccess || ZmfAudio.initialize(this) == 0) {
            CLog.e("PhoneService", "audio init succeed");
            CLog.justalkFile("audio init succeed");
        } else {
            CLog.e("PhoneService", "audio init failed");
            CLog.justalkFile("audio init failed");
            Constants.mInitAudioSuccess = false;
        }
        // Same pattern as the audio step: a nonzero ZmfVideo.initialize result clears
        // mInitVideoSuccess so loginJusCall retries it later.
        if (!Constants.mInitVideoSuccess || ZmfVideo.initialize(this) == 0) {
            CLog.e("PhoneService", "video init succeed");
            CLog.justalkFile("video init succeed");
        } else {
            CLog.e("PhoneService", "video init failed");
            CLog.justalkFile("video init failed");
            Constants.mInitVideoSuccess = false;
        }
        // mMtcHasInit short-circuits the check, so MtcApi.init is not called a second time once it
        // has succeeded in this process.
        if (!Constants.mInitSuccess || Constants.mMtcHasInit || MtcApi.init(this, null)) {
            Constants.mMtcHasInit = true;
            CLog.e("PhoneService", "init succeed");
            CLog.justalkFile("init succeed");
            CLog.e(getCurProcessName(this));
            CLog.e("------------------justtalk----------------start");
            registerBroadcastReceiver();
            CLog.e("justalk", "JustalkService-------->registerBroadcastReceiver");
            // Each run logs in if needed and then reposts itself, so login is retried every 15000
            // ms until the callbacks are removed in onStartCommand or onDestroy.
            mReloginJustalkRunnable = new Runnable() {
                @Override
                public void run() {
                    loginJusCall();
                    mReloginJustalkHandler.postDelayed(mReloginJustalkRunnable, 15000);
                }
            };
            CLog.i("ZmfAudio init cost = " + CLog.endTimer("ZmfAudio"));

            // report survival for qihoo360 statistics service
            QHStatAgent.survivalFeedback(this);
            mAlreadyInit = true;
            // Set on both branches, so the bitrate mode is 2 whether or not Mtc initialisation
            // succeeded.
            JusCallConfig.setBitrateMode(2);
        } else {
            CLog.e("PhoneService", "init failed");
            CLog.justalkFile("init failed");
            JusCallConfig.setBitrateMode(2);
            Constants.mInitSuccess = false;
        }
    }


    /**
     * Looks up this process's pid in the running-process list and returns its name, or null if the
     * ActivityManager or the list is null or no entry matches; the result is only logged.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == mActivityManager || null == mActivityManager.getRunningAppProcesses())
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Receivers are registered with LocalBroadcastManager, so they only see notifications
     * broadcast inside this app's process.
     */
    private void registerBroadcastReceiver() {
        mLoginOkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                CLog.justalkFile("registerBroadcastReceiver--------->mLoginOkReceiver");

                // On login success, the call database options are applied and then persisted with
                // Mtc_ProfSaveProvision so they apply to later sessions.
                MtcCallDb.Mtc_CallDbSetSdpComp(true);
                MtcCallDb.Mtc_CallDbSetMdmEnable(true);
                MtcCallDb.Mtc_CallDbSetResolutionControl(false);
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable("H264-SVC", false);
                MtcProf.Mtc_ProfSaveProvision();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginOkReceiver, new IntentFilter("MtcLoginOkNotification"));

        mLoginFailedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CLog.justalkFile("registerBroadcastReceiver--------->mLoginFailedReceiver");
                // Same settings as on login success except the H264-SVC codec line, which is not
                // applied on failure.
                MtcCallDb.Mtc_CallDbSetSdpComp(true);
                MtcCallDb.Mtc_CallDbSetMdmEnable(true);
                MtcCallDb.Mtc_CallDbSetResolutionControl(false);
                MtcProf.Mtc_ProfSaveProvision();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginFailedReceiver, new IntentFilter("MtcLoginDidFailNotification"));
        mImSendOkRcecive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mImSendOkRcecive, new IntentFilter("MtcImSendOkNotification"));
        mImSendDidFailRcecive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mImSendDidFailRcecive, new IntentFilter("MtcImSendDidFailNotification"));
        mImSendingRcecive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mImSendingRcecive, new IntentFilter("MtcImSendingNotification"));
        mCallIncomingReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                CLog.e("alive", "justalk incoming");
                CLog.e("devuser", "MainActivity不存在");
                // extra_info is expected to be a JSON object carrying MtcCallIdKey; the raw string
                // is also passed on to MainActivity under the "info" key.
                String data = intent.getStringExtra("extra_info");
                CLog.justalkFile("来电:" + data);
                Bundle mBundle = new Bundle();
                mBundle.putString("info", data);
                try {
                    // A malformed payload or a missing MtcCallIdKey throws JSONException, which is
                    // only printed, so the call is neither rejected nor shown.
                    int incomingCallId = ((JSONObject) new JSONTokener(data).nextValue()).getInt("MtcCallIdKey");
                    // While another call is in progress the new call is ended at once with status
                    // 1001 and a localised reason text, and the end is recorded in the statistics
                    // helper.
                    if (Constants.IS_CALLING) {
                        MtcCall.Mtc_CallTerm(incomingCallId, 1001, "{\"reason_msg\":\"" + getString(R.string.tips_6) + "\"}");
                        QHStatAgentHelper.addCallTimeStick(4, "" + incomingCallId);
                        QHStatAgentHelper.uploadEndCallStick("" + incomingCallId, "1001", 0 + "");
                        CLog.e("phone_test", "MtcCallConstants.EN_MTC_CALL_TERM_STATUS_BUSY");
                    } else {
                        // When IS_INNER is set, a system-wide INNER_CLOSE broadcast goes out
                        // before MainActivity is launched for the incoming call.
                        if (Constants.IS_INNER) {
                            Intent realIntent = new Intent();
                            realIntent.setAction("com.qihoo.jia.INNER_CLOSE");
                            sendBroadcast(realIntent);
                        }
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        CLog.e("check", "JustalkService");
                        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a
                        // service context, which has no task of its own.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtras(mBundle);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCallIncomingReceiver, new IntentFilter("MtcCallIncomingNotification"));
        // The null checks register each logout receiver at most once per service instance.
        if (mLogoutedReceiver == null) {
            mLogoutedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Intent realIntent = new Intent();
                    realIntent.setAction("com.qihoo.jia.ACCOUNT_CHANGE");
                    // Relays the in-process logout notification as a system-wide ACCOUNT_CHANGE
                    // broadcast, the same action used for MtcDidLogoutNotification below.
                    sendBroadcast(realIntent);

                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutedReceiver, new IntentFilter("MtcLogoutedNotification"));
        }

        if (mDidLogoutReceiver == null) {
            mDidLogoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Intent realIntent = new Intent();
                    realIntent.setAction("com.qihoo.jia.ACCOUNT_CHANGE");
                    sendBroadcast(realIntent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mDidLogoutReceiver, new IntentFilter("MtcDidLogoutNotification"));
        }

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsShutDown = false;
        // Without a logged-in account or a network, login is not attempted and no retry loop
        // starts, but START_STICKY still asks the system to recreate the service.
        if (!AccUtil.getInstance().isLogin() || !Utils.isNetworkAvailable(this)) {
            return Service.START_STICKY;
        }
        // Removing pending callbacks before reposting keeps a single retry chain when
        // onStartCommand runs more than once.
        mReloginJustalkHandler.removeCallbacks(mReloginJustalkRunnable);
        loginJusCall();
        mReloginJustalkHandler.postDelayed(mReloginJustalkRunnable, 15000);

        // MessageService is started only when Constants.IS_LOGIN is set.
        if (Constants.IS_LOGIN) {
            Intent msgIntent = new Intent(this, MessageService.class);
            this.startService(msgIntent);
        }

        // 重启当前服务
        return Service.START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.e("justalk", "JustalkService-------->onDestroy");

        // 取消广播
        CLog.e("justalk", "JustalkService-------->unregisterReceiver");
        // All unregistration runs inside one try, so an exception there skips the remaining
        // unregister calls; the handler, wake-lock and logout steps below still run.
        try {
            if (mLoginOkReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginOkReceiver);
            }
            if (mImSendOkRcecive != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mImSendOkRcecive);
            }
            if (mImSendDidFailRcecive != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mImSendDidFailRcecive);
            }
            if (mImSendingRcecive != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mImSendingRcecive);
                if (mCallIncomingReceiver != null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallIncomingReceiver);
                }
                if (mLogoutedReceiver != null) {
                }
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutedReceiver);
            }
            if (mDidLogoutReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidLogoutReceiver);
            }
            if (mLoginFailedReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginFailedReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the 15-second relogin loop so no login is attempted after the service is
        // destroyed.
        if (mReloginJustalkHandler != null && mReloginJustalkRunnable != null)
            mReloginJustalkHandler.removeCallbacks(mReloginJustalkRunnable);
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        CLog.justalkFile("logout----->" + System.currentTimeMillis());

        // Logs out only when onCreate finished initialisation and the client state is 2, the state
        // loginJusCall treats as logged in.
        if (mAlreadyInit && MtcCli.Mtc_CliGetState() == 2) {
            // 调用MtcApi.logout()后，暂不调用MtcApi.uninit()
            MtcApi.logout();
        }
    }

    /**
     * Turns the screen on with a dim wake lock that causes wakeup, disables and at once re-enables
     * the keyguard, then releases the lock.
     */
    private void awakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        kl.reenableKeyguard();
        wl.release();
    }

    /**
     * First retries each library initialisation whose Constants flag is false and updates the flag
     * from the result, then logs in only when the client state is not 2 and both stored
     * credentials are non-empty.
     */
    private void loginJusCall() {
        if (mIsShutDown) return;
        String userName = AccUtil.getInstance().getSteamID();
        String passWord = AccUtil.getInstance().getSteamPWD();
        int accNO = 0;
        //初始化
        if (!Constants.mInitAudioSuccess) {
            // ZmfAudio.initialize returns 0 on success; any other value leaves mInitAudioSuccess
            // false so the next retry calls it again.
            accNO = ZmfAudio.initialize(this);
            if (accNO != 0) {
                CLog.e("PhoneService", "audio初始化失败");
                CLog.justalkFile("audio初始化失败");
                Constants.mInitAudioSuccess = false;
            } else {
                CLog.e("PhoneService", "audio初始化成功");
                CLog.justalkFile("audio初始化成功");
                Constants.mInitAudioSuccess = true;
            }
        }


        if (!Constants.mInitVideoSuccess) {
            accNO = ZmfVideo.initialize(this);
            if (accNO != 0) {
                CLog.e("PhoneService", "video初始化失败");
                CLog.justalkFile("video初始化失败");
                Constants.mInitVideoSuccess = false;
            } else {
                CLog.e("PhoneService", "video初始化成功");
                CLog.justalkFile("video初始化成功");
                Constants.mInitVideoSuccess = true;
            }
        }
        if (!Constants.mInitSuccess) {
            // The bitrate mode is set only when this retry succeeds.
            if (!MtcApi.init(this, null)) {
                CLog.e("PhoneService", "菊风初始化失败");
                CLog.justalkFile("菊风初始化失败");
                Constants.mInitSuccess = false;
            } else {
                CLog.e("PhoneService", "菊风初始化成功");
                CLog.justalkFile("菊风初始化成功");
                Constants.mInitSuccess = true;
                JusCallConfig.setBitrateMode(2);//码率模式
            }

        }
        // 不在登陆状态，且帐号和密码不为空
        CLog.startTimer("Mtc_CliGetState");
        if (MtcCli.Mtc_CliGetState() != 2 &&
                !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {

            try {
                JSONObject jsonObj = new JSONObject();
                // The login options carry the server URL, the password and the app key as JSON
                // fields.
                jsonObj.put("key_network_address", com.qihoo360.homecamera.mobile.SysConfig.getServerUrl());
                jsonObj.put("key_password", passWord);
                jsonObj.put("key_app_key", Constants.MY_APP_KEY);
                // The login return code is only logged here and is not checked.
                int logintest = MtcApi.login(userName, jsonObj);
                CLog.justalkFile("justalk-live:" + logintest + "," + userName);
                CLog.e("devuser", "LocalBroadcastManager" + logintest + "," + userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CLog.i("test2", "Mtc_CliGetState cost = " + CLog.endTimer("Mtc_CliGetState"));
    }

    /**
     * Returns true only if the class resolves to an activity and that component is the base
     * activity of one of up to 10 running tasks; an unresolved class returns false.
     */
    private boolean isExsitMianActivity(Class clazz) {
        boolean isExsit = false;
        Intent intent = new Intent(this, clazz);
        //检查是否有和intent相匹配的Activity
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        if (componentName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo ti : taskList) {
                if (ti.baseActivity.equals(componentName)) {
                    isExsit = true;
                    break;
                }
            }
        }
        return isExsit;
    }

}

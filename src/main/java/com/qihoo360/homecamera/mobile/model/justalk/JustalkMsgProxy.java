/*
 * Runs one outgoing video call to a device through the Justalk SDK (Mtc/Zmf classes) and relays
 * its progress to a listener as numbered messages. The caller sets the container view, device
 * info, height and listener, then calls startVideo, which resets per-call state, registers the SDK
 * and system receivers and dials on a background thread. SDK broadcasts matched against mCallId
 * then drive the connecting, talking, network, howling and termination handling. One shared
 * Handler carries every delayed runnable: retry timeout, call-second counter, disconnect timeout,
 * howling window and bitrate poll. The ending paths (callInterrupt, accountChangeCloseCall,
 * preFinish/finish) clear that handler and reach closeCall, which terminates the call, releases
 * audio and video and drops the receivers.
 */
package com.qihoo360.homecamera.mobile.model.justalk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.justalk.cloud.lemon.MtcBuddy;
import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallExt;
import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcMdm;
import com.justalk.cloud.lemon.MtcUser;
import com.justalk.cloud.zmf.Zmf;
import com.justalk.cloud.zmf.ZmfAudio;
import com.justalk.cloud.zmf.ZmfObserver;
import com.justalk.cloud.zmf.ZmfVideo;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.howling.HowlingWindowMgr;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述：视频通话对外交互的中转类<br>
 */
public class JustalkMsgProxy {
    private static final String TAG = "JustalkMsgProxy";

    /**
     * Written by the dialing thread when Mtc_CallJ returns. Until then it stays -1 (or the
     * previous call's id), and every call-specific receiver filters broadcasts against it.
     */
    private int mCallId = -1;
    private DeviceInfo mDeviceInfo;
    private SurfaceView mRemoteView;
    private ViewGroup mViewMain;

    /**
     * Caller-supplied handler that carries every delayed runnable of this class. The ending paths
     * call removeCallbacksAndMessages(null) on it, which also drops anything else the caller
     * posted to the same handler.
     */
    private Handler mTimerHandler;
    /**
     * True from resetRecordData until the talking broadcast arrives. While it is true, the timer
     * runnable keeps mCallSecond frozen.
     */
    private boolean mConnecting = true;

    private boolean mIsRecording = false;
    /**
     * One-shot guard for the offline (8000) and default branches of the termination receiver, so a
     * repeated termination broadcast shows its toast and runs preFinish only once per call.
     */
    private boolean mIsFinish = false;
    /**
     * Set by preFinish so that mtcCallStopVideo stops the renderer but leaves the remote view
     * attached; finish then clears the whole container instead.
     */
    private boolean hasPreFinish = false;
    /**
     * Makes finish run its teardown and send its listener messages once per call; only
     * resetRecordData clears it again.
     */
    private boolean hasFinish = false;

    private BroadcastReceiver mOutgoingCallCloseReceiver;
    private BroadcastReceiver mWifiReceiver;
    private BroadcastReceiver mCallNetworkStatusChangedReceiver;
    private BroadcastReceiver mCallVideoReceiveStatusChangedReceiver;
    private BroadcastReceiver mCallConnectingReceiver;
    private BroadcastReceiver mCallTermedkReceiver;
    private BroadcastReceiver mCallAlertedReceiver;
    private BroadcastReceiver mCallTalkingReceiver;
    private BroadcastReceiver mMediaHowlingDetectedReceiver; // 啸叫
    private BroadcastReceiver mMediaHowlingEndReceiver; // 啸叫
    private BroadcastReceiver mMCallInfoReceiver; // pad啸叫
    private BroadcastReceiver mAccountChangeReceiver;
    private BroadcastReceiver mHeadsetPlugReceiver; // 耳机插拔
    private BroadcastReceiver mInnerCloseReceiver;
    /**
     * Lets unregisterReceiver return at once when nothing is registered, so closeCall can run more
     * than once without unregistering the same receivers twice.
     */
    private boolean mReceiverRegistered = false;

    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneListener;
    private Context mContext;
    private AudioManager mAudioManager;
    private ZmfObserver mZmfObserver;

    private JustalkMsgListener mJustalkMsgListener;

    /**
     * Ensures only one 20-second disconnect timer is pending for each stretch of consecutive
     * status -3 reports.
     */
    private boolean mHasShowDisconnected = false;
    private boolean mHasNoVideo = false;

    /**
     * Incremented once per second by mRetryDelay; when it reaches 15 the call is ended.
     */
    private int mRetrySeconds = 0; // 记录重试了多少次
    private int mCallSecond = 0;   // 记录通话时间

    private Runnable mDisconnectedRunnable, mRetryDelay, mTimerRunnable, mNoiseRunnable, mStopCallRunnable, mNetworkSpeedCheckRunnable;

    /**
     * Height in pixels for the remote view. createVideoViews derives the width from it, so it must
     * be set before the talking broadcast arrives.
     */
    private int mHeight = 0; // 视频界面的高度

    private BroadcastReceiver mNotifyEndCallReceiver;

    /**
     * Builds all listeners, receivers, runnables and the audio setup immediately. The container,
     * device info and listener still have to be set before startVideo.
     */
    public JustalkMsgProxy(Context context, Handler handler) {
        mContext = context;
        mTimerHandler = handler;

        init();
    }

    /**
     * Order matters here: the listeners must exist before initReceiver adds the Zmf observer and
     * before initManager starts phone-state listening, and initVoice needs the AudioManager that
     * initManager obtains.
     */
    private void init() {
        CLog.e(TAG,"----init----");

        initListener(); // 音频与来电状态的监听

        initReceiver();

        initRunnable(); // 初始化Runnable，统一用Runnable来管理事件

        initManager();

        initVoice(); // 语音初始化

    }

    private void initManager() {
        CLog.e(TAG,"----initManager----");
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // mPhoneListener must already exist, so initListener runs first. closeCall and finish stop
        // listening with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initListener() {
        CLog.e(TAG,"----initListener----");

        // Reacts only to Zmf notification 7, by stopping all audio input and output and starting
        // output again; every other notification is ignored.
        mZmfObserver = new ZmfObserver() {
            public void handleNotification(int nMsg, JSONObject jo) {
                switch (nMsg) {
                case 7:
                	// 简单重开音频
                    ZmfAudio.inputStopAll();
                    ZmfAudio.outputStopAll();
                    audioStart();
                    break;
                }
            }
        };

        // Any incoming ring, or any phone call that is placed or answered, ends the video call
        // through preFinish with the same tip text. Changes to the idle state are ignored.
        mPhoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                	// 来电响铃，关闭通话界面
                    preFinish(Utils.getString(R.string.tips_111));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                	// 接听或拨打其他电话
                    preFinish(Utils.getString(R.string.tips_111));
                    break;
                }
            }
        };
    }

    private void initVoice() {
        // 通过音频控制管理器，切换为默认模式
        pauseMusic();
        switchModeDefault();

    }

    /**
     * Requests transient music focus with no listener, which pauses other players; clearCallMode
     * later abandons focus.
     */
    private void pauseMusic() {
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void switchModeDefault() {
        mAudioManager.setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn()); // 切换为扬声器模式，插入耳机则扬声器关闭
        // Sets the call volume to half the maximum using integer division; for example, a maximum
        // of 7 gives 3. The flag 0 means no volume UI is shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 2, 0);
    }

    /**
     * Clears the per-call counters and one-shot guards so that a new startVideo can run the retry,
     * timer and finish logic again. mCallId, mHasNoVideo and the views are left as they are.
     */
    private void resetRecordData() {
        mRetrySeconds = 0;
        mCallSecond = 0;
        mConnecting = true;
        mIsRecording = false;
        mIsFinish = false;

        hasPreFinish = false;
        hasFinish = false;

        mHasShowDisconnected = false;
    }

    /**
     * Does nothing when checkDataValid fails. Otherwise the retry runnable starts one second after
     * dialing.
     */
    public void startVideo() {
        CLog.e(TAG,"----startVideo----");
        if (checkDataValid()) {
            resetRecordData(); // 重置通话数据
            startCall(); // 开始通话
            // Network availability is checked only once, here. With no network at start, the call
            // is ended after three seconds with code 1000; later losses are handled by the
            // network-status broadcast and the disconnect timer.
            if (!Utils.isNetworkAvailable(mContext)) {
                mStopCallRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callInterrupt(Utils.getString(R.string.net_tips_1), 1000);
                    }
                };
                mTimerHandler.postDelayed(mStopCallRunnable, 3000);
            }
            // 开启通话重试
            mTimerHandler.postDelayed(mRetryDelay, 1000);
        }
    }

    /**
     * 检查通话数据是否有效
     */
    private boolean checkDataValid() {
        // mHeight is not part of this check, so a zero height still passes and later produces a
        // zero-size view.
        CLog.e(TAG,"----checkDataValid----");
        return !(mContext == null ||
                mTimerHandler == null ||
                mViewMain == null ||
                mDeviceInfo == null);
    }

    /**
     * The tips_106 text only reaches the log through doCallInterrupt. The listener receives
     * isFromUser as message 102 and tips_111 as message 103.
     */
    public void stopVideo(boolean isFromUser) {
        CLog.e(TAG,"----stopVideo----");
        callInterrupt(Utils.getString(R.string.tips_106), 1000, isFromUser, Utils.getString(R.string.tips_111));
    }

    public void setContainerView(ViewGroup mViewMain) {
        CLog.e(TAG,"----setContainerView----");
        this.mViewMain = mViewMain;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        CLog.e(TAG,"----setDeviceInfo----");
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * Runnables already pending stay on the previous handler; later removeCallbacks calls act only
     * on the new one.
     */
    public void setHandler(Handler handler) {
        CLog.e(TAG,"----setHandler----");
        this.mTimerHandler = handler;
    }

    public void setHeight(int nHeight) {
        CLog.e(TAG,"----setHeight----");
        this.mHeight = nHeight;
    }

    public int getHeight() {
        CLog.e(TAG,"----getHeight----");
        return this.mHeight;
    }

    /**
     * A null listener is allowed; in that case sendMsg and sendMsgObj drop every message.
     */
    public void setListener(JustalkMsgListener mJustalkMsgListener) {
        this.mJustalkMsgListener = mJustalkMsgListener;
    }

    /**
     * Only creates the receiver objects and adds the Zmf observer. registerReceiver, called from
     * startCall, attaches the receivers for each call.
     */
    private void initReceiver() {
        CLog.e(TAG,"----initReceiver----");

        Zmf.addObserver(mZmfObserver);

        // 关闭通话广播
        mCallTermedkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mCallTermedkReceiver----");
                // The intent is first matched against mCallId; the call id inside the JSON is
                // compared again below before anything is done.
                if (judgeNeedProcess(intent, mCallId)) {
                    try {
                        String info = intent.getStringExtra("extra_info");
                        CLog.json("phone_call", info);


                        // A missing extra or a JSON value that is not an object throws and lands
                        // in the catch, so that broadcast is ignored.
                        JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
                        int dwStatusCode = json.getInt("MtcCallStatusCodeKey");
                        String state = json.optString("MtcCallDescriptionKey");
                        int callId = json.getInt("MtcCallIdKey");
                        if (callId == mCallId) {
                            // The end record is uploaded for every matching termination before the
                            // status code is examined.
                            QHStatAgentHelper.uploadEndCallStick(callId + "", dwStatusCode + "", "0"); //关闭
                            // Each listed code maps to its own tip text and is passed on as the
                            // termination reason. For example, 8004 terminates with reason 8004
                            // and sends tips_77 as message 103 with isFromUser false.
                            switch (dwStatusCode) {
                                case 1001:
                                    callInterrupt(Utils.getString(R.string.tips_52), 1001);
                                    CLog.justalkFile("mCallTermedkReceiver----->EN_MTC_CALL_TERM_STATUS_BUSY， callId:"+mCallId);
                                    break;

                                case 8009:
                                    // Unlike the other codes, 8009 terminates with reason 8003 and
                                    // gives the listener a reason text that differs from the
                                    // logged tip.
                                    callInterrupt(Utils.getString(R.string.manger_close_remote_watch), 8003, false,
                                            Utils.getString(R.string.remote_view_need_auth));
                                    CLog.justalkFile("mCallTermedkReceiver----->TERM_NO_AUTHORITY， callId:"+mCallId);
                                    break;
                                // 离线
                                case 8000:
                                    // Ends through preFinish rather than callInterrupt, so the
                                    // teardown runs under the hasFinish guard and finish removes
                                    // the remote view.
                                    if (!mIsFinish) {
                                        mIsFinish = true;

                                        showCustomToast(Utils.getString(R.string.net_tips_3), 0);
                                        CLog.justalkFile("mCallTermedkReceiver----->TERM_SHARE_REMOVED， callId:"+mCallId);
                                        preFinish(Utils.getString(R.string.net_tips_3));
                                    }
                                    break;
                                case 8002:
                                    CLog.justalkFile("mCallTermedkReceiver----->TERM_MONITOR_DISABLED， callId:"+mCallId);
                                    callInterrupt(Utils.getString(R.string.tips_37), 8002);
                                    break;
                                case 8003:
                                    callInterrupt(Utils.getString(R.string.tips_50), 8003);
                                    CLog.justalkFile("mCallTermedkReceiver----->TERM_MONITOR_INTERRUPT， callId:"+mCallId);
                                    break;
                                case 8004:
                                    callInterrupt(Utils.getString(R.string.tips_77), 8004);
                                    CLog.justalkFile("mCallTermedkReceiver----->TERM_NO_DISTURB， callId:"+mCallId);
                                    break;
                                case 8005:
                                    callInterrupt(Utils.getString(R.string.tips_76), 8005);
                                    CLog.justalkFile("mCallTermedkReceiver----->TERM_NO_DISTURB_INTERRUPT， callId:"+mCallId);
                                    break;
                                case 8006: // 直播中被phone/client强行中断
                                    callInterrupt(Utils.getString(R.string.tips_85), 8006);
                                    CLog.justalkFile("mCallTermedkReceiver----->TERM_CALL_INTERRUPT_MONITOR， callId:"+mCallId);
                                    break;
                                default:
                                    if (!mIsFinish) {
                                        mIsFinish = true;
                                        CLog.justalkFile("mCallTermedkReceiver----->default0， callId:"+mCallId);
                                        // The description value is itself parsed as JSON. Its
                                        // reason_msg, or net_tips_1 when that key is absent,
                                        // becomes the finish text; a description that is not valid
                                        // JSON throws into the catch, and no finish runs.
                                        if (state != null && !TextUtils.isEmpty(state)) {
                                            JSONObject reasonMsgJson = new JSONObject(state);
                                            showCustomToast(reasonMsgJson.optString("reason_msg"), 1);
                                            preFinish(reasonMsgJson.optString("reason_msg", Utils.getString(R.string.net_tips_1)));
                                            CLog.justalkFile("mCallTermedkReceiver----->default1， callId:"+mCallId+",reason_msg:" + reasonMsgJson.optString("reason_msg",""));
                                            return;
                                        } else {
                                        	// 如果处于登陆状态
                                            if (MtcCli.Mtc_CliGetState() == 2) {
                                                showCustomToast(Utils.getString(R.string.net_tips_5), 1);
                                                callInterrupt(Utils.getString(R.string.net_tips_5), 1000);
                                                return;
                                            } else {
                                                showCustomToast(Utils.getString(R.string.net_tips_1), 1);
                                                CLog.justalkFile("mCallTermedkReceiver----->default2， callId:"+mCallId+",LOGINED:"+(MtcCli.Mtc_CliGetState() == 2));
                                                preFinish(Utils.getString(R.string.net_tips_1));
                                            }
                                        }
                                    }
                                    break;
                            }

                            CLog.e("dev_one","对方挂机"+json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 通话建立成功
        mCallTalkingReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mCallTalkingReceiver----");
                if (judgeNeedProcess(intent, mCallId)) {
                    QHStatAgentHelper.addCallTimeStick(3,mCallId+"");
                    // Answering and rendering start first. mConnecting is then cleared before the
                    // one-second timer is posted, so the first tick counts second 1, and the retry
                    // timeout is cancelled so it cannot end a live call.
                    startMonitorCall(); // 开始视频通话
                    mConnecting = false;
                    mTimerHandler.removeCallbacks(mRetryDelay); // 停止重试
                    startTimeCount();
                }
            }
        };

        // 啸叫
        mMediaHowlingDetectedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mMediaHowlingDetectedReceiver----");
                boolean needProcess = judgeNeedProcess(intent, mCallId);
                CLog.e("howling", "phone howling call id = " + mCallId + ", toast showing = " + Constants.HAS_SHOW_NOISE_HIGH + ", need process=" + needProcess);
                // Each detection cancels any pending window and restarts a 3-second wait, so the
                // window appears only 3 seconds after the last detection with no end notification
                // in between. Nothing is scheduled while Preferences.getIsShowHowlingTips() is
                // true.
                if (needProcess && !Preferences.getIsShowHowlingTips()) {
                    CLog.e("howling", "wait for 3s to show toast");
                    mTimerHandler.removeCallbacks(mNoiseRunnable);
                    mTimerHandler.postDelayed(mNoiseRunnable, 3000);
                }
            }
        };

        // 啸叫结束了
        mMediaHowlingEndReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mMediaHowlingEndReceiver----");
                CLog.e("howling", "phone howling end, disturb toast show.");
                if (judgeNeedProcess(intent, mCallId)) {
                    // An end notification that arrives within the 3 seconds cancels the pending
                    // window, so a short howl shows nothing.
                    mTimerHandler.removeCallbacks(mNoiseRunnable);
                }
            }
        };

        // pad啸叫消息
        mMCallInfoReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mMCallInfoReceiver----");
                CLog.e("dev_two", "receive pad message");
                if (judgeNeedProcess(intent, mCallId)) {
                    String message;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
                        // Body "1" starts the same 3-second wait as a local detection. Body "0"
                        // cancels the wait and clears HAS_SHOW_NOISE_HIGH. Any other body is
                        // ignored, and so is a malformed payload through the early return.
                        message = json.getString("MtcCallBodyKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    CLog.e("dev_two", "receive pad message:" + message);
                    if ("1".equals(message)) {
                        CLog.e("howling", "receive pad howling start message");

                        if (!Preferences.getIsShowHowlingTips()) {
                            CLog.e("howling", "wait for 3s to show toast");
                            mTimerHandler.removeCallbacks(mNoiseRunnable);
                            mTimerHandler.postDelayed(mNoiseRunnable, 3000);
                        }
                    } else if ("0".equals(message)) {
                        CLog.e("howling", "receive pad howling end message, disturb toast show.");
                        mTimerHandler.removeCallbacks(mNoiseRunnable);
                        Constants.HAS_SHOW_NOISE_HIGH = false;
                    }
                }
            }
        };

        // 回铃
        mCallAlertedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mCallAlertedReceiver----");
                if (judgeNeedProcess(intent, mCallId)) {
                    // Records stage 1 of the call-time statistics; the connecting and talking
                    // receivers record stages 2 and 3.
                    QHStatAgentHelper.addCallTimeStick(1,mCallId+"");
                    CLog.e("outgoing", "电话回铃");
                }
            }
        };

        // 踢出
        mAccountChangeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mAccountChangeReceiver----");
                // No call-id check is made, so any account-change broadcast ends the current call.
                accountChangeCloseCall();
            }
        };

        // 网络状态变化，弱网的提示
        mCallNetworkStatusChangedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mCallNetworkStatusChangedReceiver----");
                if (judgeNeedProcess(intent, mCallId)) {
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
                        // Status -3 starts a single 20-second timer that ends the call through
                        // mDisconnectedRunnable. Any other status cancels that timer and re-arms
                        // the guard, so the call ends only after 20 seconds without a non-(-3)
                        // report.
                        int iStatus = json.getInt("MtcCallNetworkStatusKey");
                        String speed = json.getString("MtcCallReceiveCurBitRateKey")+"KB/S"; // 通过key值,来获取实时的网络带宽
                        boolean isSend = json.getBoolean("MtcCallIsSendKey");
                        CLog.e("dev_two", "Network state change MtcCallReceiveCurBitRateKey:" + speed + ", isSend:" + isSend);
                        // Every status report schedules a bitrate poll 5 seconds later; when
                        // isSend is false, any poll already pending is removed first.
                        if (!isSend) {
                            mTimerHandler.removeCallbacks(mNetworkSpeedCheckRunnable);
                        }
                        mTimerHandler.postDelayed(mNetworkSpeedCheckRunnable, 5000);

                        if (iStatus == -3) {
                            if (!mHasShowDisconnected) {
                                mHasShowDisconnected = true;
                                mTimerHandler.postDelayed(mDisconnectedRunnable, 20000);
                            }
                        } else {
                            mHasShowDisconnected = false;
                            mTimerHandler.removeCallbacks(mDisconnectedRunnable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 内部关闭
        mInnerCloseReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mInnerCloseReceiver----");
                // Any INNER_CLOSE broadcast ends the call, without a call-id check.
                preFinish(Utils.getString(R.string.tips_111));
            }
        };

        // 通话中视频状态修改
        mCallVideoReceiveStatusChangedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mCallVideoReceiveStatusChangedReceiver----");
                if (judgeNeedProcess(intent, mCallId)) {
                    try {
                        String info = intent.getStringExtra("extra_info"); // 用于判断的JSON数据
                        CLog.json("phone_call", info);
                        JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
                        int iStatus = json.getInt("MtcCallVideoStatusKey");
                        // Two status values set mHasNoVideo; all other values leave it unchanged,
                        // and this receiver never clears it.
                        switch (iStatus) {
                        case 1668245094:
                            mHasNoVideo = true;
                            break;
                        case 1885434724:
                            mHasNoVideo = true;
                            break;
                        default:
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 通话正在连接，设置视频参数
        mCallConnectingReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mCallConnectingReceiver----");
                if (judgeNeedProcess(intent, mCallId)) {
                    QHStatAgentHelper.addCallTimeStick(2,mCallId+"");
                    // Applies the video parameters while the call is connecting, before the
                    // talking broadcast triggers answering.
                    MtcCallExt.Mtc_CallArsSetVideoParm(mCallId, 300000, 900000, 7, 15);
                }
            }
        };

        // 收到关闭广播后重新发起监控
        mOutgoingCallCloseReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	CLog.e(TAG,"----mOutgoingCallCloseReceiver----");
                CLog.e("phone_call", "收到关闭广播");
                // A close broadcast redials rather than ending the call: restartMonitor
                // re-registers the receivers and starts a new retry window.
                restartMonitor();
            }
        };

        // 耳机插拔广播
        mHeadsetPlugReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // For ACTION_HEADSET_PLUG, state 0 means unplugged (speaker on) and 1 means
                // plugged (speaker off). Because this broadcast is sticky, registering the
                // receiver delivers the current state at once; an intent without the extra is
                // ignored.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        switchMode(true);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        switchMode(false);
                    }
                }
            }

        };

        mWifiReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered for RSSI, network-state and wifi-state actions, and
                // RSSI changes match neither branch. On a mobile network both branches only
                // trigger the data warning through changeTo3G.
                if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {

                    NetworkInfo info = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (Utils.isMoblieNetwork(Utils.getContext())) {
                        changeTo3G();
                    } else {
                        if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            wifiDisconnect();
                        }
                    }

                } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                    int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_DISABLED);
                    if (Utils.isMoblieNetwork(Utils.getContext())) {
                        changeTo3G();
                    } else {
                        if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                            wifiDisconnect();
                        }
                    }
                }
            }
        };

        // 关闭电话广播
        mNotifyEndCallReceiver = new BroadcastReceiver() {
            // NOTIFY_END_CALLING arrives through the Context rather than LocalBroadcastManager,
            // and ends the call through preFinish.
            @Override
            public void onReceive(Context context, Intent intent) {
                preFinish(Utils.getString(R.string.tips_111));
            }
        };
    }

    /**
     * Shows the mobile-data warning only when Constants.NEED_4G_TOAST is set, once for each
     * qualifying wifi broadcast.
     */
    private void changeTo3G() {
        if (Constants.NEED_4G_TOAST)
            sendToastInfo("正在使用移动网络，将会产生手机流量", Toast.LENGTH_SHORT);
    }

    private void wifiDisconnect() {
    }

    public void showCustomToast(String msg, int time) {
    	CLog.e(TAG,"----showCustomToast----");
    }

    /**
     * Forwards the text to the listener as message 104; the time argument is not passed on.
     */
    public void sendToastInfo(String msg, int time) {
    	CLog.e(TAG,"----sendToastInfo----msg = " + msg);
        sendMsgObj(104, msg);
    }

    /**
     * Delegates matching the broadcast against the given call id to JustalkMsgUtil; every
     * call-specific receiver goes through this check.
     */
    private boolean judgeNeedProcess(Intent intent, int mCallId) {
    	CLog.e(TAG,"----judgeNeedProcess----");
        return JustalkMsgUtil.judgeNeedProcess(intent, mCallId);
    }

    // 开始通话的入口
    private void startCall() {
    	CLog.e(TAG,"----startCall----");
        // closeCall drops the Zmf observer and stops phone-state listening, so both are set up
        // again for each call. The observer is removed first so it is held only once.
        Zmf.removeObserver(mZmfObserver);
        Zmf.addObserver(mZmfObserver);
        mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver();
        // Dialing runs on another thread, so the receivers are already registered before the new
        // call id is known.
        callJustalk(1);
    }

    private void registerReceiver() {
        CLog.e(TAG,"----registerReceiver----");
        // The flag is set before registering. SDK notifications and app-internal actions go
        // through LocalBroadcastManager, while the wifi, end-call and headset receivers use the
        // Context and must be released with the Context's unregisterReceiver.
        mReceiverRegistered = true;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCallTalkingReceiver,
                new IntentFilter("MtcCallTalkingNotification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCallAlertedReceiver,
                new IntentFilter("MtcCallAlertedNotification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCallConnectingReceiver,
                new IntentFilter("MtcCallConnectingNotification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCallTermedkReceiver,
                new IntentFilter("MtcCallTermedNotification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCallNetworkStatusChangedReceiver,
                new IntentFilter("MtcCallNetworkStatusChangedNotification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCallVideoReceiveStatusChangedReceiver,
                new IntentFilter("MtcCallVideoReceiveStatusChangedNotification"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMediaHowlingDetectedReceiver,
                new IntentFilter("MtcMediaHowlingDetectedNotification"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMediaHowlingEndReceiver,
                new IntentFilter("MtcMediaHowlingEndNotification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMCallInfoReceiver,
                new IntentFilter("MtcCallInfoReceivedNotification"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mOutgoingCallCloseReceiver,
                new IntentFilter("com.qihoo.jia.SEND_CLOSE_BROADCAST"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mInnerCloseReceiver,
                new IntentFilter("com.qihoo.jia.INNER_CLOSE"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAccountChangeReceiver,
                new IntentFilter("com.qihoo.jia.ACCOUNT_CHANGE"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiReceiver, filter);
        mContext.registerReceiver(mNotifyEndCallReceiver, new IntentFilter("com.qihoo.jia.NOTIFY_END_CALLING"));
        mContext.registerReceiver(mHeadsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    private void unregisterReceiver() {
    	CLog.e(TAG,"----unregisterReceiver----");
        // The flag is cleared before anything is removed, so a second call returns immediately.
        if (!mReceiverRegistered) {
            return;
        }
        mReceiverRegistered = false;
        if (mCallConnectingReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCallConnectingReceiver);
        if (mCallTermedkReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCallTermedkReceiver);
        if (mCallTalkingReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCallTalkingReceiver);
        if (mCallAlertedReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCallAlertedReceiver);
        if (mCallNetworkStatusChangedReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCallNetworkStatusChangedReceiver);
        if (mCallVideoReceiveStatusChangedReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCallVideoReceiveStatusChangedReceiver);

        if (mMediaHowlingDetectedReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMediaHowlingDetectedReceiver);

        if (mMediaHowlingEndReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMediaHowlingEndReceiver);
        if (mMCallInfoReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMCallInfoReceiver);

        if (mAccountChangeReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mOutgoingCallCloseReceiver);
        if (mMCallInfoReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mInnerCloseReceiver);
        if (mMCallInfoReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAccountChangeReceiver);
        }

        if (mHeadsetPlugReceiver != null && mContext != null)
            mContext.unregisterReceiver(mHeadsetPlugReceiver);

        if (mWifiReceiver != null && mContext != null)
            mContext.unregisterReceiver(mWifiReceiver);

        if (mNotifyEndCallReceiver != null && mContext != null)
            mContext.unregisterReceiver(mNotifyEndCallReceiver);
    }

    private void initRunnable() {
    	CLog.e(TAG,"----initRunnable----");
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
            	CLog.e(TAG,"----mTimerRunnable----");
                // Re-posts itself every second until the handler is cleared or resetTimeCount
                // removes it. The count grows only while mConnecting is false, but message 101 is
                // sent on every tick, so the same value is repeated while connecting.
                if (!mConnecting) {
                    mCallSecond++;
                }
                sendMsgObj(101, mCallSecond);

                if (mTimerHandler != null)
                    mTimerHandler.postDelayed(mTimerRunnable, 1000);

            }
        };

        mDisconnectedRunnable = new Runnable() {
            @Override
            public void run() {
            	CLog.e(TAG,"----mDisconnectedRunnable----");
            	// 网络断开20秒后，此通话结束
                showCustomToast(Utils.getString(R.string.tips_15), 0);
                CLog.e("dev_one",Utils.getString(R.string.tips_15));
                // Ends through preFinish so the one-shot hasFinish guard applies.
                preFinish(Utils.getString(R.string.tips_15));
            }
        };

        // 通话重试功能
        mRetryDelay = new Runnable() {
            @Override
            public void run() {
            	CLog.e(TAG,"----mRetryDelay----");
                // First posted one second after dialing, then every second. Runs at seconds 1 to
                // 15 see counts 0 to 14 and increment; the run at about second 16 sees 15 and ends
                // the call with code 1000 and tips_38. The talking receiver and preFinish cancel
                // it.
                if (mRetrySeconds >= 15) {
                    callInterrupt(Utils.getString(R.string.tips_38), 1000);
                } else {
                    if (mRetrySeconds == 3) {
                    	// 查询设备的登录属性
                        String szBuddyUserUri = MtcUser.Mtc_UserFormUri(3, mDeviceInfo.getSn());
                        MtcBuddy.Mtc_BuddyQueryLoginProperties(0, szBuddyUserUri);
                    }
                    if (mRetrySeconds == 7) {
                    }
                    mRetrySeconds++;
                    if (mTimerHandler != null)
                        mTimerHandler.postDelayed(mRetryDelay, 1000);
                }
            }
        };

        // 显示啸叫提示
        mNoiseRunnable = new Runnable() {
            @Override
            public void run() {
            	CLog.e(TAG,"----mNoiseRunnable----");
                // The preference is read again here because it may have changed during the
                // 3-second delay.
                if (!Preferences.getIsShowHowlingTips()) {
                    CLog.e("howling", "showing toast");
                    HowlingWindowMgr.show(mContext, Utils.getString(R.string.tips_70));
                    Constants.HAS_SHOW_NOISE_HIGH = true;
                }
            }
        };

        // 定期查询视频接收状态
        mNetworkSpeedCheckRunnable = new Runnable() {
            @Override
            public void run() {
            	CLog.e(TAG,"----mNetworkSpeedCheckRunnable----");
                String status = MtcCall.Mtc_CallVideoGetStatus(mCallId, 3);
                String speed;
                try {
                    // The poll repeats every 5 seconds only while the status JSON parses and holds
                    // the key; a failure stops this chain until the next network-status report
                    // posts it again.
                    JSONObject json = (JSONObject) new JSONTokener(status).nextValue();
                    speed = json.getString("MtcRecvBitRateKey")+"KB/S";
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                mTimerHandler.postDelayed(mNetworkSpeedCheckRunnable, 5000);
                CLog.e("dev_two", "Mtc_CallVideoGetStatus get:" + status);
            }
        };

    }

    private void restartMonitor() {
    	CLog.e(TAG,"----restartMonitor----");
        // Starts a fresh connect timeout, redials and stops the call timer. mCallSecond is not
        // reset here. The receivers are dropped first, so startCall registers them only once.
        mRetrySeconds = 0;
        mTimerHandler.postDelayed(mRetryDelay, 1000);
        mConnecting = true;
        unregisterReceiver();
        startCall();
        resetTimeCount();
    }

    private void resetTimeCount() {
    	CLog.e(TAG,"----resetTimeCount----");
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    /**
     * Short form: the tip text also serves as the reason sent to the listener, and isFromUser is
     * false.
     */
    private void callInterrupt(String tips, int time) {
        callInterrupt(tips, time, false, tips);
    }

    /**
     * 处理通话中断原因
     *
     * @param tips
     * @param time
     */
    private void doCallInterrupt(String tips, int time) {
    	CLog.e(TAG,"----doCallInterrupt----tips = " + tips + ", type = " + time);
        // Clears every pending runnable first, so no retry, timer or disconnect callback fires
        // after termination. The time value becomes the termination reason passed to Mtc_CallTerm.
        mTimerHandler.removeCallbacksAndMessages(null);

        if (mIsRecording) {
            stopRecordDoodleVideo(mCallId);
        }
        
        closeCall(time,"主动挂断");
    }

    private void callInterrupt(String tips, int time, boolean isFromUser, String reason) {
        // This path terminates and notifies the listener, but it does not set hasFinish and does
        // not clear the container's views.
        doCallInterrupt(tips, time);
        sendMsgObj(102, isFromUser);
        sendMsgObj(103, reason);
    }

    private void stopRecordDoodleVideo(int callId) {
    	CLog.e(TAG,"----stopRecordDoodleVideo----");
        MtcCall.Mtc_CallRecRecvVideoStop(callId);
    }

    /**
     * 拨打justalk
     *
     * @param callType 哪种类型的通话
     */
    private void callJustalk(final int callType) {
    	CLog.e(TAG,"----callJustalk----");
        // Dials on a new thread; mCallId is written there when Mtc_CallJ returns, so the receivers
        // see the new id only after that.
        new Thread(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
            	CLog.e(TAG,"----callJustalk--run--");
            	// 被叫用户的地址
                String uri = MtcUser.Mtc_UserFormUri(3, mDeviceInfo.getSn());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MtcCallInfoHasVideoKey", true);
                    jsonObject.put("MtcCallInfoDisplayNameKey", "dddd");
                    jsonObject.put("MtcCallInfoPeerDisplayNameKey", "bbb");
                    // callType is embedded as a JSON string value; for example, 1 gives
                    // {"callType":"1"}.
                    jsonObject.put("MtcCallInfoServerUserDataKey",String.format("{\"callType\":\"%d\"}", callType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int callId = MtcCall.Mtc_CallJ(uri, 0L, jsonObject.toString());
                mCallId = callId;
                QHStatAgentHelper.startCallStick(callId+"","call_outgoing","3",mDeviceInfo.getRelationTitle(),mDeviceInfo.getSn());
                CLog.justalkFile("拨打："+"callType："+ callType + "，jsonObject："+jsonObject.toString()+",uri:" + uri + ",number:" + callId);
                CLog.e("phone_call", "监控拨打" + jsonObject.toString() + ",uri:" + uri + ",number:" + callId);

            }
        }).start();
    }

    private void startMonitorCall() {
    	CLog.e(TAG,"----startMonitorCall----");
        // Order: audio mode and audio first, then the remote view and its renderer bound to the
        // call's name, then video enabled, then answering with audio and video.
        setCallMode(); // 设置音频模式
        MtcCall.Mtc_CallHasAudio(1);
        // 创建视频视图
        createVideoViews();
        ZmfVideo.renderAdd(mRemoteView, MtcCall.Mtc_CallGetName(mCallId), 0, -1);
        ZmfVideo.renderRotate(mRemoteView, 0);
        MtcCall.Mtc_CallHasVideo(1);
        //开始通话
        int answer = MtcCall.Mtc_CallAnswer(mCallId, 0L, true, true);
        // A non-zero answer result terminates with reason 1000 through closeCall alone, so the
        // listener receives no 102 or 103 message.
        if (answer != 0) {
        	// 关闭通话
            closeCall(1000,"");
            CLog.e("justalk", "startMonitorCall--->监控挂断");
        }
    }

    private void createVideoViews() {
    	CLog.e(TAG,"----createVideoViews----");
        if (mViewMain != null) {
            mRemoteView = ZmfVideo.renderNew(mContext);
            int height = mHeight;
            // The width assumes a height-to-width ratio of 0.56; for example, a height of 560
            // gives a width of 1000 after truncation to int.
            int width = (int)(mHeight / 0.56);
            mRemoteView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // Index 0 places the video behind any other children of the container. Message 1 then
            // tells the listener that the view is in place.
            mViewMain.addView(mRemoteView, 0);
            ZmfVideo.renderStart(mRemoteView);
            sendMsg(1);
        }
    }

    private void setCallMode() {
    	CLog.e(TAG,"----setCallMode----");
        // The SDK's preferred Android audio mode is applied only when it differs from the current
        // one; full voice-call focus is then requested before audio output starts.
        int mode = MtcMdm.Mtc_MdmGetAndroidAudioMode();
        if (mode != mAudioManager.getMode()) {
            mAudioManager.setMode(mode);
        }
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        audioStart();
    }

    private void audioStart() {
    	CLog.e(TAG,"----audioStart----");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	CLog.e(TAG,"----audioStart--task--");
                // Locks on this proxy, the same monitor clearCallMode uses, so starting output and
                // clearCallMode's stop cannot interleave. On a non-zero result, everything stops,
                // the mode falls back to MODE_NORMAL and output is started once more, with that
                // second result unchecked.
                synchronized (JustalkMsgProxy.this) {
                    int res = ZmfAudio.outputStart(MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice(), 0, 0);
                    CLog.e("audio", "ZmfAudio.outputStart");
                    if (res != 0) {
                        ZmfAudio.inputStopAll();
                        ZmfAudio.outputStopAll();
                        if (mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                            mAudioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                        ZmfAudio.outputStart(MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice(), 0, 0);
                    }
                }
                return null;
            }
        }.execute();
    }

    private void startTimeCount() {
    	CLog.e(TAG,"----startTimeCount----");
        try {
            // The first tick comes one second after talking begins; any exception here is only
            // printed.
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    private void accountChangeCloseCall() {
    	CLog.e(TAG,"----accountChangeCloseCall----");
        // Clears every pending runnable before terminating with reason 8001, then reports
        // isFromUser false with notify_tips_2. hasFinish stays unset, so a later finish still runs
        // its teardown.
        mTimerHandler.removeCallbacksAndMessages(null);
        closeCall(8001,"被踢出");
        CLog.e("justalk", "accountChangeCloseCall--->监控挂断");
        sendMsgObj(102, false);
        sendMsgObj(103, Utils.getString(R.string.notify_tips_2));
    }

    /**
     * 关闭通话
     *
     * @param reason 关闭通话的原因
     * @param msg    关闭通话的提示消息
     */
    private void closeCall(int reason,String msg) {
    	CLog.e(TAG,"----closeCall----");
    	CLog.startTimer("time");
        CLog.e("phone_call", "监控挂断" + mCallId + reason + "msg" + msg);
        // Terminates with the SDK first, then uploads the end record and stops audio and video.
        // Only after that are the receivers, the Zmf observer and phone-state listening dropped.
        MtcCall.Mtc_CallTerm(mCallId, reason, msg);
        QHStatAgentHelper.uploadEndCallStick(mCallId+"",reason+"","0");
        mtcCallTermed();
        unregisterReceiver(); // 解除注册当前页面注册的广播
        Zmf.removeObserver(mZmfObserver);
        mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 挂断justalk电话
     */
    public void mtcCallTermed() {
    	CLog.e(TAG,"----mtcCallTermed----");
        // Audio is released before the camera and renderers are stopped. This method does not call
        // Mtc_CallTerm itself.
        clearCallMode();
        mtcCallStopVideo(mCallId);
    }

    /**
     * 还原音频为一般模式
     */
    private void clearCallMode() {
    	CLog.e(TAG,"----clearCallMode----");
        if (mAudioManager != null) {
            synchronized (this) {
                ZmfAudio.inputStopAll();
                ZmfAudio.outputStopAll();
            }

            // Gives up audio focus and restores MODE_NORMAL, undoing what pauseMusic and
            // setCallMode changed.
            mAudioManager.abandonAudioFocus(null);
            if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

    }

    /**
     * 移除视频画布
     */
    public void mtcCallStopVideo(int callId) {
    	CLog.e(TAG,"----mtcCallStopVideo----");
        MtcCall.Mtc_CallCameraDetach(callId);
        ZmfVideo.captureStopAll();
        if (mRemoteView != null) {
            ZmfVideo.renderRemoveAll(mRemoteView);
            ZmfVideo.renderStop(mRemoteView);
            // The view is removed and message 2 sent only when preFinish has not run; after
            // preFinish the renderer is stopped, but the view stays until finish clears the
            // container.
            if (!hasPreFinish) {
                mViewMain.removeView(mRemoteView);
                mRemoteView = null;
                sendMsg(2);
            }
        }
    }

    /**
     * 结束通话前的准备
     */
    private void preFinish(String msg) {
    	CLog.e(TAG,"----preFinish----");
        hasPreFinish = true;

        // Stops the retry and any pending howling window before finish, so neither can act on the
        // call being closed.
        mTimerHandler.removeCallbacks(mRetryDelay);

        if (mNoiseRunnable != null) {
            mTimerHandler.removeCallbacks(mNoiseRunnable);
        }

        finish(msg);
    }


    public void finish(String info) {
        finish(info, true);
    }

    /**
     * 结束通话
     *
     * @param info     结束提示
     * @param bSendMsg 未使用
     */
    public void finish(String info, boolean bSendMsg) {
    	CLog.e(TAG,"----finish----hasFinish = " + hasFinish + ", info = " + info);
        // The teardown and messages 102/103 run once per call; a later finish only repeats the
        // view cleanup below.
        if (!hasFinish) {
            hasFinish = true;
            mTimerHandler.removeCallbacksAndMessages(null);

            // closeCall can throw. The catch keeps the phone listener removal and the 102/103
            // messages below running.
            try {
                if (mIsRecording) {
                    stopRecordDoodleVideo(mCallId);
                }
                closeCall(1000,"主动挂断");
                CLog.e("justalk", "finish--->监控挂断");
                // The global calling flags are reset only when closeCall returns normally.
                Constants.IS_CALLING_OR_INNER = false;
                Constants.IS_INNER = false;
                CLog.e("callinner", "unregisterReceiver--mInnerCloseReceiver");

            } catch (Exception e) {
                e.printStackTrace();
            }

            mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);

            sendMsgObj(102, false);
            sendMsgObj(103, info);
        }

        // Runs on every finish: it removes all children of the container, including any views the
        // caller added, and drops the remote view reference.
        if (mViewMain != null && mViewMain.getChildCount() > 0) {
            mViewMain.removeAllViews();
            if (mRemoteView != null) {
                mRemoteView = null;
            }
        }
    }


    /**
     * Message ids: 1 means the view was added and 2 that it was removed. sendMsgObj carries 101
     * with seconds, 102 with isFromUser, 103 with the reason text and 104 with toast text. Without
     * a listener, each message is dropped.
     */
    private void sendMsg(int msgWhat) {
        if (mJustalkMsgListener != null) {
            mJustalkMsgListener.onDealMsg(msgWhat);
        }
    }

    private void sendMsgObj(int msgWhat, Object obj) {
        if (mJustalkMsgListener != null) {
            mJustalkMsgListener.onDealMsgObj(msgWhat, obj);
        }
    }

    /**
     * Called from the headset receiver; true routes audio to the speaker, false turns the speaker
     * off.
     */
    private void switchMode(boolean speaker_mode) {
        CLog.d(TAG, "switchMode user speaker:" + speaker_mode);

        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(speaker_mode);
        }
    }
}

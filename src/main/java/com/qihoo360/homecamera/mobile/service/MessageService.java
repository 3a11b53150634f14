/*
 * Receives encrypted push payloads in an Android Service and turns each one into app state
 * changes, broadcasts or system notifications. onStartCommand starts the push SDK for the
 * logged-in QID, decrypts the "payload" extra with pushConsume, and hands the plain JSON plus the
 * push's message id to distributePushMessage, which switches on the JSON "type". Most handlers
 * wrap the parsed entity in a CommonMessageEntity and pick a path with isRunningForeground. In the
 * foreground they broadcast an intent for open screens. In the background they post a notification
 * and append the entity to the shared Constants.CommonMessageList, whose size before each append
 * serves as both the entity id and the notification id. Online-status pushes are throttled through
 * counters kept in Preferences, and chat pushes are stored through FamilyGroupWrapper on an I/O
 * thread before the user is alerted.
 */
package com.qihoo360.homecamera.mobile.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo360.homecamera.machine.entity.ChatMessageEntity;
import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;
import com.qihoo360.homecamera.machine.push.business.BusinessManager;
import com.qihoo360.homecamera.machine.util.DateUtils;
import com.qihoo360.homecamera.machine.util.TimeUtils;
import com.qihoo360.homecamera.mobile.ApplicationCamera;
import com.qihoo360.homecamera.mobile.BuildConfig;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.HideActivity;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.db.FamilyGroupWrapper;
import com.qihoo360.homecamera.mobile.db.MachineSongWrapper;
import com.qihoo360.homecamera.mobile.entity.CommonMessageEntity;
import com.qihoo360.homecamera.mobile.entity.FriendMessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.MessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.RelationInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareMessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.SpaceMessageInfoEntity;
import com.qihoo360.homecamera.mobile.http.request.RequestCall;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.PhoneUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.ShareNotificationReceiver;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.utils.decode.DecodeManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A started service only: onBind returns null, so work arrives solely through startService
 * intents. onStartCommand returns START_STICKY, so the system may recreate it later with a null
 * intent.
 */
public class MessageService extends Service {

    /**
     * Static, because the static startPush and stopPush set it: true after startPush found a QID,
     * false after stopPush.
     */
    static boolean started = false;
    /**
     * Fixed notification id for the online-status notification, so each new one replaces the
     * previous one instead of stacking.
     */
    public static final int ONLINE_NOTIFICATION_TAG = 120;
    /**
     * QID the push SDK was last started with; stopPush clears it to null.
     */
    static String currtSid;
    private boolean startTest = false;
    private static String mAppId;
    /**
     * Cached AccUtil singleton. Its QID gates both onStartCommand and distributePushMessage, so
     * pushes arriving while no user is logged in are ignored.
     */
    private AccUtil mAccUtil;
    /**
     * Receives type-17 pushes whose content carries no taskid; it is created in onCreate, before
     * any push can be dispatched.
     */
    private BusinessManager mBusinessManager;
    //test
    private Handler handler = new Handler();
    /**
     * Kept in a field so the task can re-post itself from inside its own run method.
     */
    private Runnable runnable;

    /**
     * 解密返回推送的信息
     *
     * @param content 需要解密的内容
     * @return 解密后的String
     */
    private String pushConsume(String content) {
        // The same push key serves below as both the IV and the secret key. Only whether it is set
        // is logged, never its value.
        String pushKey = AccUtil.getInstance().getPushKey();
        CLog.e("push", "push_key---->" + (TextUtils.isEmpty(pushKey) ? "empty" : "set"));
        CLog.justalkFile("decode：----------------->>");

        // Stays null when no key is stored; the caller treats null as an undecodable push and
        // drops it.
        String resultInfo = null;
        if (TextUtils.isEmpty(pushKey)) {
            CLog.i("push", "pushkey is null, qid:" + AccUtil.getInstance().getQID() + " sid:" + AccUtil.getInstance().getSessionId());
        } else {
            CLog.i("push", " decode " + content);
            // result starts as the encrypted input and is overwritten on success. On an exception
            // the method returns null before result is used, so the ciphertext itself is never
            // returned.
            String result = content;
            try {
                // A new DecodeManager is built for each push, so no cipher state carries over from
                // one payload to the next.
                DecodeManager decodeManager = new DecodeManager();
                decodeManager.setIVParam(pushKey);
                decodeManager.setSecretKey(pushKey);
                content = decodeManager.decode(content);
                result = content;
            } catch (Exception e) {
                e.printStackTrace();
                CLog.justalkFile("DecodeManager Exception");
                // Any decode failure yields null, the same outcome as a missing key.
                return null;
            }

            resultInfo = result;
            CLog.i("push", " decode " + resultInfo);
            CLog.justalkFile(resultInfo);
            CLog.justalkFile("<<-----------------------------");
        }
        return resultInfo;
    }

    /**
     * Treats content as encrypted unless all three substrings appear. It tests plain substrings,
     * not JSON keys, so "{\"type\":1}" returns true because "createtime" and "value" are absent,
     * while any text that merely mentions all three words returns false.
     */
    private boolean isEncrypt(String content) {
        if (!content.contains("type") || !content.contains("createtime") || !content.contains("value")) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether the top activity of the first running task belongs to this package, meaning
     * the app's own UI is showing. Almost every handler below calls it to choose between a
     * broadcast to open screens and a system notification.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // The empty check keeps a blank package name from being compared, so it counts as not in
        // the foreground.
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.e("push", "---->onCreate");
        mAccUtil = AccUtil.getInstance();
        mAppId = "60004";
        mBusinessManager = new BusinessManager();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the push SDK under the current QID. With no logged-in QID it does nothing, leaving
     * both started and the SDK untouched. onStartCommand calls it on every start, so the SDK start
     * call is repeated each time the service receives an intent.
     */
    public static void startPush(Context context) {
        currtSid = AccUtil.getInstance().getQID();
        CLog.e("push", "---->" + currtSid);
        if (!TextUtils.isEmpty(currtSid)) {
            started = true;
            PushService.start(context, currtSid);
            CLog.i("SSstartPush sid:" + currtSid + " qid:" + AccUtil.getInstance().getQID());

        }
    }

    /**
     * Stops the SDK without checking started and clears the remembered QID. onDestroy calls it, so
     * pushes stop when the service goes away.
     */
    public static void stopPush(Context context) {
        started = false;
        PushService.stop(context);
        currtSid = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.e("push", "---->onStartCommand:" + (intent != null));
        startPush(getApplicationContext());

        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null && b.containsKey("payload") && !TextUtils.isEmpty(mAccUtil.getQID())) {
                final String payload = b.getString("payload");
                // The push observer sends each payload with its push's id.
                final long messageId = b.getLong("messageId");
                // Returns null when no push key is stored or decryption throws; such payloads are
                // only logged and never dispatched.
                String push = pushConsume(payload);
                if (push == null) {
                    CLog.e("push == null:" + payload);
                } else {
                    // 处理来自服务器的推送消息
                    distributePushMessage(push, String.valueOf(messageId));

                }
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed and deliver a
        // null intent, which the null check above handles.
        return START_STICKY;
    }

    /**
     * push小视频测试
     */
    private void pushVideo(String msgId) {
        runnable = new Runnable() {
            @Override
            public void run() {

                // Built fresh on each run so the "time" field holds the current epoch seconds, the
                // milliseconds divided by 1000.
                String test = "{\"type\":11," +
                        "\"time\":" + System.currentTimeMillis() / 1000 + "," +
                        "\"message\":\"\\u5c0f\\u89c6\\u9891\\u6709\\u65b0\\u7684\\u5b9d\\u8d1d\\u52a8\\u6001\\u5566\\uff0c\\u8d76\\u5feb\\u53bb\\u770b\\u770b\\u3002\"," +
                        "\"data\":{" +
                        "\"sn\":\"36000000000000000272\"," +
                        "\"src\":\"1\"," +
                        "\"uid\":\"18446744073709551615\"," +
                        "\"ftype\":\"1\"," +
                        "\"imageId\":\"26044\"," +
                        "\"utitle\":\"0\"," +
                        "\"envType\":null," +
                        "\"fileName\":\"2652d22f6eeeb5b41c427bd8e4365ffd.mp4\"," +
                        "\"oriName\":null," +
                        "\"playtime\":\"36769\"," +
                        "\"createTime\":null," +
                        "\"triggerTime\":\"2016-05-31 17:06:44\"," +
                        "\"thumbnail\":{" +
                        "\"url\":\"http:\\/\\/files.example\\/Object.getPreview\\/pad-master-album-sh\\/MjY1MmQyMmY2ZWVlYjViNDFjNDI3YmQ4ZTQzNjVmZmQubXA0?e=1466853213&width=358&height=202\"," +
                        "\"token\":\"TOKEN_PLACEHOLDER\"" +
                        "}," +
                        "\"preview\":{\"url\":\"http:\\/\\/files.example\\/Object.getPreview\\/pad-master-album-sh\\/MjY1MmQyMmY2ZWVlYjViNDFjNDI3YmQ4ZTQzNjVmZmQubXA0?e=1466853213&width=654&height=368\",\"token\":\"TOKEN_PLACEHOLDER\"" +
                        "},\"file\":{\"url\":\"http:\\/\\/files.example\\/Object.getFile\\/pad-master-album-sh\\/MjY1MmQyMmY2ZWVlYjViNDFjNDI3YmQ4ZTQzNjVmZmQubXA0?e=1466853213\",\"token\":\"TOKEN_PLACEHOLDER\"" +
                        "" +
                        "},\"down\":{\"url\":\"http:\\/\\/files.example\\/Object.getDownloadUrl\\/pad-master-album-sh\\/MjY1MmQyMmY2ZWVlYjViNDFjNDI3YmQ4ZTQzNjVmZmQubXA0?e=1466853213\",\"token\":\"TOKEN_PLACEHOLDER\"" +
                        "" +
                        "}}}";

                distributePushMessage(test, msgId);
                // Re-posting from inside run keeps the task repeating every 30 seconds for as long
                // as it stays queued on the handler.
                handler.postDelayed(runnable, 30000);
            }
        };
        // The first run also waits the full 30000 ms.
        handler.postDelayed(runnable, 30000);
    }


    /**
     * Parses the decrypted push as JSON and dispatches on its integer "type"; types with no case
     * fall through the switch with no effect. Each case reparses the same string with Gson into
     * its own entity class. The outer catch absorbs any exception, including a null nested field
     * in a Gson result, so a malformed push ends processing without crashing the service.
     */
    private void distributePushMessage(String push, String messageId) {
        // 手机未登录，不处理任何Push
        if (TextUtils.isEmpty(mAccUtil.getQID()) || TextUtils.isEmpty(push))
            return;

        CLog.justalkFile("distributePushMessage-------->info:" + push);
        CLog.e("zt", "push消息:" + push);


        try {
            // optInt returns 0 when "type" is missing or not numeric, and 0 matches no case.
            final JSONObject jsonObject = new JSONObject(push);
            final int type = jsonObject.optInt("type");
            CLog.justalkFile("distributePushMessage-------->type:" + type);
            // optString returns an empty string when "message" is absent; msg is only used as the
            // logout error text in type 1.
            final String msg = jsonObject.optString("message");
            switch (type) {
                // Another login displaced this account. Unless the push names this device's own
                // IMEI, the app is logged out here.
                case 1://被踢出
                {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String imei = dataObject.optString("imei");
                    CLog.justalkFile("distributePushMessage-------->imei:" + imei + "<>" + Utils.getIMEI
                            (getApplicationContext()));
                    // A push carrying this device's IMEI refers to this device's own login, so it
                    // is ignored entirely.
                    if (!TextUtils.isEmpty(imei) && imei.equals(Utils.getIMEI(getApplicationContext())))
                        return;
                    // Despite its name, isback is true when the app is in the foreground; the
                    // notification below is posted only when it is false.
                    final boolean isback = isRunningForeground(getApplicationContext());
                    if (!isback) {//后台Push弹窗
                        Intent intent1 = new Intent(this, LoginAndRegisterActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("switch", true);
                        if (jsonObject.has("time")) {
                            // optLong with default -1 means a "time" key holding a non-numeric
                            // value arrives as -1.
                            intent1.putExtra("time", jsonObject.optLong("time", -1));
                        }
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                        mBuilder.setContentTitle(getString(R.string.notify_tips_1))
                                .setContentText(getString(R.string.notify_tips_2))
                                .setWhen(System.currentTimeMillis())
                                .setOngoing(false)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(PendingIntent.getActivity(this, 1, intent1, PendingIntent
                                        .FLAG_ONE_SHOT))
                                .setLargeIcon(Utils.getInstance().getLargeIcon())
                                .setAutoCancel(true)
                                .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                        Notification notification = mBuilder.build();
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                (Context.NOTIFICATION_SERVICE);
                        // Fixed id 100, so repeated kick-out notifications replace one another
                        // instead of stacking.
                        mNotificationManager.notify(100, notification);

                    }
                    // The account-change broadcast is sent whether or not the notification was
                    // shown, so open screens learn of it in both states.
                    Intent intent = new Intent();
                    intent.setAction("com.qihoo.jia.ACCOUNT_CHANGE");
                    sendBroadcast(intent);

                    ApplicationCamera applicationCamera = (ApplicationCamera) getApplication();
                    // The callback builds the error that the logout flow reports: code 11 when the
                    // app was in the foreground, 12 when it was in the background, with the push's
                    // message and, if present, its time.
                    applicationCamera.logoutWithRequest(new ApplicationCamera.RequestErrorCallBack() {
                        @Override
                        public String geterror() {
                            CLog.e("push", "distributePushMessage-------->logoutWithRequest");
                            CLog.justalkFile("push踢出");
                            Head head = new Head();
                            head.errorCode = isback ? 11 : 12;
                            head.errorMsg = msg;
                            if (jsonObject.has("time")) {
                                head.time = jsonObject.optLong("time", -1);
                            }
                            return head.toJson();
                        }
                    });
                }
                break;
                // Refreshes the invitation lists, reloads the camera list with
                // asyncLoadMyCamera(0) and hands a messageType 10 entity to commonProcess. Its
                // text names the contact found for data.phone, or "" when none is found, and the
                // device title.
                case 4: {
                    Intent richangeIntent = new Intent();
                    richangeIntent.setAction("com.qihoo.jia.REFRESH_INVITED_AND_INVITING_LIST");
                    sendBroadcast(richangeIntent);

                    Gson gson = new Gson();
                    final MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (messageInfoEntity.data != null) {
                        final CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new
                                CommonMessageEntity<MessageInfoEntity>();
                        // The id is the list size before any append, so it equals the notification
                        // id commonProcess will use in the background: with 3 stored messages,
                        // both are 3.
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = messageInfoEntity;
                        commonMessageEntity.messageType = 10;
                        // Overwrites the server's message and title, so commonProcess shows these
                        // localized strings rather than the payload's own text.
                        commonMessageEntity.data.message = getString(R.string.tips_72, PhoneUtil
                                .getPhoneContacts(this, messageInfoEntity.data.phone, ""), messageInfoEntity.data
                                .title);
                        commonMessageEntity.data.title = getString(R.string.tips_71);
                        GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                        commonProcess(commonMessageEntity);
                    }
                }

                break;
                case 5: {//绑定请求
                    // Requires both data and data.reqUserInfo. The wrapper goes out as JSON under
                    // "message", and in the background also with message_type 0 so the receiving
                    // activity can tell the kind apart.
                    Gson gson = new Gson();
                    MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (messageInfoEntity.data != null && messageInfoEntity.data.reqUserInfo != null) {
                        CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = messageInfoEntity;
                        commonMessageEntity.messageType = 0;
                        Bundle mBundle = new Bundle();
                        // The whole wrapper, including its id and messageType, is serialized here,
                        // so receivers get a string rather than a parcelable.
                        mBundle.putString("message", gson.toJson(commonMessageEntity));
                        if (!isRunningForeground(getApplicationContext())) {
                            Intent intent1 = new Intent(this, HideActivity.class);
                            mBundle.putInt("message_type", 0);
                            intent1.putExtras(mBundle);
                            String nickName = messageInfoEntity.data.reqUserInfo.nickName;

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            mBuilder.setContentTitle(getString(R.string.notify_tips_1))
                                    .setTicker(messageInfoEntity.message)
                                    .setContentText(messageInfoEntity.message)
                                    .setContentIntent(PendingIntent.getActivity(this, commonMessageEntity.id, intent1, PendingIntent
                                            .FLAG_ONE_SHOT))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setLargeIcon(Utils.getInstance().getLargeIcon())
                                    .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            // The notify id and the list append use the same size value: with an
                            // empty list the id is 0 and the next stored message gets 1. The
                            // PendingIntent request code is the same id, so each request keeps its
                            // own one-shot intent instead of overwriting another's extras.
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            Constants.CommonMessageList.add(commonMessageEntity);
                        } else {
                            // Foreground path: only the FAMILY_REQUEST broadcast is sent, and the
                            // entity is not added to CommonMessageList.
                            Intent intent2 = new Intent();
                            intent2.setAction("com.qihoo.jia.FAMILY_REQUEST");
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        }
                    }
                }
                break;
                case 6: {//对方拒绝
                    Gson gson = new Gson();
                    MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    // The refusal text embeds data.title; the wrapper's messageType is
                    // MASTER_REFUSE, 6.
                    messageInfoEntity.message = getString(R.string.refuse_apply_tips, messageInfoEntity.data.title);
                    CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                            <MessageInfoEntity>();
                    commonMessageEntity.id = Constants.CommonMessageList.size();
                    commonMessageEntity.data = messageInfoEntity;
                    commonMessageEntity.messageType = MASTER_REFUSE;

                    // Foreground: the parsed entity itself, not the wrapper, is broadcast as a
                    // parcelable with message_type 6 so open list screens can refresh.
                    if (isRunningForeground(getApplicationContext())) {
                        //抛一个Intent出去,便于接收消息
                        Intent intent1 = new Intent();
                        intent1.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("message", messageInfoEntity);
                        mBundle.putInt("message_type", MASTER_REFUSE);
                        intent1.putExtras(mBundle);
                        sendBroadcast(intent1);
                    } else {
                        // Background: the content intent names no activity and uses request code
                        // 1, so the notification carries the refusal text and is dismissed by
                        // auto-cancel when tapped.
                        Intent intent1 = new Intent();
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                        mBuilder.setContentText(messageInfoEntity.message)
                                .setContentTitle(getString(R.string.notify_tips_1))
                                .setWhen(System.currentTimeMillis())
                                .setOngoing(false)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(PendingIntent.getActivity(this, 1, intent1, PendingIntent.FLAG_ONE_SHOT))
                                .setAutoCancel(true)
                                .setLargeIcon(Utils.getInstance().getLargeIcon())
                                .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                        Notification notification = mBuilder.build();
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                (Context.NOTIFICATION_SERVICE);
                        // Same id scheme as the other cases: the current list size is the notify
                        // id, then the entity is appended.
                        mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                        Constants.CommonMessageList.add(commonMessageEntity);
                    }
                }
                break;
                case 7: {//对方同意
                    Gson gson = new Gson();
                    MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (messageInfoEntity.data != null) {
                        // Stores data.sn as the selected pad, then publishes action 1625292821
                        // through the common manager, before either delivery path runs.
                        Preferences.saveSelectedPad(messageInfoEntity.data.sn);
                        GlobalManager.getInstance().getCommonManager().
                                publishAction(1625292821);

                        final CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = messageInfoEntity;
                        commonMessageEntity.messageType = 2;
                        commonMessageEntity.data.title = getString(R.string.tips_69);
                        // An empty device title falls back to a fixed default name in the
                        // acceptance text.
                        commonMessageEntity.data.message = getString(R.string.accept_tips,
                                TextUtils.isEmpty(messageInfoEntity.data.title) ? "宝贝"
                                        : messageInfoEntity.data.title);
                        // Foreground: two chained 500 ms timers on the main thread first open
                        // MainActivity, then about half a second later broadcast
                        // MASTER_AGREE_AND_REFRESH_LIST, giving the activity time to start before
                        // the broadcast arrives. The entity is not stored in CommonMessageList on
                        // this path.
                        if (isRunningForeground(getApplicationContext())) {
                            // 先打开首页，再通知刷新列表
                            Observable.timer(500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            Intent intent3 = new Intent(MessageService.this, MainActivity.class);
                                            // FLAG_ACTIVITY_NEW_TASK is required when starting an
                                            // activity from a Service context, which has no task
                                            // of its own.
                                            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent3);
                                            Observable.timer(500, TimeUnit.MILLISECONDS)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Action1<Long>() {
                                                        @Override
                                                        public void call(Long delay) {
                                                            //抛一个Intent出去,便于接收消息
                                                            Intent intent2 = new Intent();
                                                            intent2.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
                                                            Bundle mBundle = new Bundle();
                                                            mBundle.putParcelable("message", commonMessageEntity.data);
                                                            mBundle.putInt("message_type", commonMessageEntity.messageType);
                                                            intent2.putExtras(mBundle);
                                                            sendBroadcast(intent2);
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            // The HideActivity intent carries no extras; the entity reaches
                            // storage only through the CommonMessageList append below.
                            Intent intent1 = new Intent(this, HideActivity.class);
                            // This branch uses request code 2 with FLAG_UPDATE_CURRENT, where
                            // several other types use their notification id as a one-shot request code.
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            mBuilder.setContentTitle(TextUtils.isEmpty(commonMessageEntity.data.title) ? getString(R.string
                                    .notify_tips_1)
                                    : commonMessageEntity.data.title)
                                    .setTicker(commonMessageEntity.data.message)
                                    .setContentText(commonMessageEntity.data.message)
                                    .setContentIntent(PendingIntent.getActivity(this, 2, intent1, PendingIntent
                                            .FLAG_UPDATE_CURRENT))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setSmallIcon(Utils.getNotificationIcon())
                                    .setLargeIcon(Utils.getInstance().getLargeIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            Constants.CommonMessageList.add(commonMessageEntity);
                        }
                    }
                }
                break;
                case 10: {
                    //解除绑定
                    Gson gson = new Gson();
                    final MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    // Names the device by its title, or by its sn when the title is empty.
                    String padName;
                    if (TextUtils.isEmpty(messageInfoEntity.data.ipcInfo.title))
                        padName = messageInfoEntity.data.ipcInfo.sn;
                    else
                        padName = messageInfoEntity.data.ipcInfo.title;
                    // relation is itself a JSON string nested inside the payload, so a second Gson
                    // pass parses it into RelationInfoEntity.
                    String relation = messageInfoEntity.data.appInfo.relation;
                    Gson relationGson = new Gson();
                    RelationInfoEntity relationInfoEntity = relationGson.fromJson(relation, RelationInfoEntity
                            .class);

                    // operatorRole "0" yields text naming the relation title, the device and a
                    // device-kind word chosen from "device"; "1" yields text without the relation.
                    // Any other role returns at once, with no notification, broadcast or cleanup.
                    if (messageInfoEntity.data.operatorRole.equals("0")) {//删除
                        messageInfoEntity.message = getString(R.string.tips_64, relationInfoEntity
                                        .relation_title,
                                padName,
                                TextUtils.equals(messageInfoEntity.device, "story") ? "故事机" : "机器人");
                    } else if (messageInfoEntity.data.operatorRole.equals("1")) {//被删除
                        messageInfoEntity.message = getString(R.string.tips_65, padName,
                                TextUtils.equals(messageInfoEntity.device, "story") ? "故事机" : "机器人");
                    } else {
                        return;
                    }

                    messageInfoEntity.message = messageInfoEntity.data.operatorRole.equals("1") ? getString(R.string
                                    .tips_65
                            , padName, TextUtils.equals(messageInfoEntity.device, "story") ? "故事机" : "机器人") :
                            getString(R.string
                                            .tips_64
                                    , relationInfoEntity.relation_title, padName,
                                    TextUtils.equals(messageInfoEntity.device, "story") ? "故事机" : "机器人");

                    if (messageInfoEntity.data != null) {

                        CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = messageInfoEntity;
                        commonMessageEntity.messageType = 8;
                        // Both actions carry a boolean that is true when the unbound device's sn
                        // equals the currently selected pad.
                        GlobalManager.getInstance().getCommonManager().publishAction(1625292824,
                                TextUtils.equals(messageInfoEntity.data.ipcInfo.sn, Preferences
                                .getSelectedPad()));
                        GlobalManager.getInstance().getCommonManager().publishAction(1625292823,
                                TextUtils.equals(messageInfoEntity.data.ipcInfo.sn,
                                Preferences.getSelectedPad()));
                        //解绑删除群列表中的数据
                        Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
                                // Runs on Schedulers.io(), so the cleanup through
                                // FamilyGroupWrapper and MachineSongWrapper for that sn stays off
                                // the calling thread. It is not ordered against the notification
                                // or broadcast below, and subscribe() with no observer ignores
                                // completion.
                                FamilyGroupWrapper.getInstance().cleanData(messageInfoEntity.data.ipcInfo.sn);
                                MachineSongWrapper.getInstance().cleanSongData(messageInfoEntity.data.ipcInfo.sn);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io()).subscribe();
                        // The background path uses request code 2 with FLAG_UPDATE_CURRENT and a
                        // plain HideActivity intent, the same as the type-7 path, so those
                        // notifications share one PendingIntent.
                        if (!isRunningForeground(getApplicationContext())) {
                            Intent intent1 = new Intent(this, HideActivity.class);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            mBuilder.setContentTitle(getString(R.string.notify_tips_1))
                                    .setTicker(commonMessageEntity.data.message)
                                    .setContentText(commonMessageEntity.data.message)
                                    .setContentIntent(PendingIntent.getActivity(this, 2, intent1, PendingIntent
                                            .FLAG_UPDATE_CURRENT))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setSmallIcon(Utils.getNotificationIcon())
                                    .setLargeIcon(Utils.getInstance().getLargeIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            Constants.CommonMessageList.add(commonMessageEntity);
                        } else {
                            // The foreground broadcast uses message_type 8, matching the wrapper's
                            // messageType.
                            Intent intent2 = new Intent();
                            //抛一个Intent出去,,便于接收消息
                            intent2.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("message", messageInfoEntity);
                            mBundle.putInt("message_type", 8);
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        }
                    }
                }
                break;
                case 11:
                    //分享给我小视频
                {
                    // The date format lets Gson read date strings written as "yyyy-MM-dd HH:mm:ss"
                    // in the shared-video payload.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    ShareMessageInfoEntity shareMessageInfoEntity = gson.fromJson(push, ShareMessageInfoEntity
                            .class);
                    if (shareMessageInfoEntity != null) {
                        Bundle mBundle = new Bundle();
                        // The raw decrypted JSON string is passed on under "message", not a
                        // reserialized entity.
                        mBundle.putString("message", push);
                        if (!isRunningForeground(getApplicationContext())) {
                            // Reread from Preferences on each push so a changed setting applies at
                            // once; a value of 0 or less suppresses the notification.
                            Constants.userSettingNotification = Preferences.getUserNotificationType();
                            if (Constants.userSettingNotification > 0) {
                                Intent intent1 = new Intent(this, ShareNotificationReceiver.class);
                                mBundle.putParcelable("ShareMessageInfoEntity",
                                        shareMessageInfoEntity);
                                intent1.putExtra("bundle", mBundle);
                                // Any positive setting enables lights, bit 0x2 adds sound and bit
                                // 0x4 adds vibration. For example, 6 (binary 110) gives lights,
                                // sound and vibration, while 1 gives lights only.
                                int notifyType = 0;
                                if (Constants.userSettingNotification > 0)
                                    notifyType |= Notification.DEFAULT_LIGHTS;

                                if ((Constants.userSettingNotification & 0x00000002) > 0)
                                    notifyType |= Notification.DEFAULT_SOUND;

                                if ((Constants.userSettingNotification & 0x00000004) > 0)
                                    notifyType |= Notification.DEFAULT_VIBRATE;

                                // Appended to a static list in ShareNotificationReceiver whose
                                // size becomes the notification's number, so three unseen shares
                                // show 3 on one notification.
                                ShareNotificationReceiver.mImageInfoEntityArrayList.add(shareMessageInfoEntity.data);

                                String s = TextUtils.equals(shareMessageInfoEntity.device, "story") ? getString
                                        (R.string.story_notify_tips_title) : getString(R.string
                                        .notify_tips_1);
                                String content = String.format(getString(R.string.video_notify_content),
                                        shareMessageInfoEntity.data.ipcTitle);

                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                                mBuilder.setContentTitle(s)
                                        .setContentText(content)
                                        .setContentIntent(PendingIntent.getBroadcast(this, 2, intent1, PendingIntent
                                                .FLAG_ONE_SHOT))
                                        .setWhen(System.currentTimeMillis())
                                        .setOngoing(false)
                                        .setDefaults(notifyType)
                                        .setSmallIcon(Utils.getNotificationIcon())
                                        .setAutoCancel(true)
                                        .setLargeIcon(Utils.getInstance().getLargeIcon())
                                        .setNumber(ShareNotificationReceiver.mImageInfoEntityArrayList.size());
                                Notification notification = mBuilder.build();
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                        (Context.NOTIFICATION_SERVICE);
                                // Fixed id 2100, so each share replaces the previous notification
                                // while the number keeps growing.
                                mNotificationManager.notify(2100,
                                        notification);
                            }
                            // Marks the small-video red dot for the device in the background even
                            // when notifications are turned off.
                            Preferences.setNeedSmallVideoRedPot(shareMessageInfoEntity.data.sn);
                        } else {
                            // Foreground: the raw JSON is broadcast for the share list to refresh;
                            // no red dot is set and nothing is stored.
                            Intent intent2 = new Intent();
                            intent2.setAction("com.qihoo.jia.SHARE_MESSAGE_REFRESH_LIST");
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        }
                    }
                }
                break;
                case 12: {
                    //好友请求通知
                    Gson gson = new Gson();
                    FriendMessageInfoEntity friendMessageInfoEntity = gson.fromJson(push,
                            FriendMessageInfoEntity.class);
                    // Requires data and the requester's user info; the notification text also
                    // reads data.rqstIpcInfo and data.rspsIpcInfo.
                    if (friendMessageInfoEntity.data != null && friendMessageInfoEntity.data.rqstUserInfo != null) {
                        CommonMessageEntity<FriendMessageInfoEntity> commonMessageEntity = new
                                CommonMessageEntity<FriendMessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = friendMessageInfoEntity;
                        commonMessageEntity.messageType = 1;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("message", gson.toJson(commonMessageEntity));
                        if (!isRunningForeground(getApplicationContext())) {
                            Intent intent1 = new Intent(this, HideActivity.class);
                            mBundle.putInt("message_type", 1);
                            intent1.putExtras(mBundle);
                            // An empty nickname falls back to the requester's phone in both the
                            // ticker and the content text below.
                            String nickName = friendMessageInfoEntity.data.rqstUserInfo.nickName;

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            mBuilder.setContentTitle(getString(R.string.notify_tips_1))
                                    .setTicker(getString(R.string.friend_request_content, TextUtils.isEmpty(nickName)
                                            ? friendMessageInfoEntity.data.rqstUserInfo.phone : nickName, friendMessageInfoEntity.data.rqstIpcInfo.title, friendMessageInfoEntity.data.rspsIpcInfo.title))
                                    .setContentText(getString(R.string.friend_request_content, TextUtils.isEmpty
                                                    (nickName) ? friendMessageInfoEntity.data.rqstUserInfo.phone :
                                                    nickName, friendMessageInfoEntity.data.rqstIpcInfo.title,
                                            friendMessageInfoEntity.data.rspsIpcInfo.title))
                                    .setContentIntent(PendingIntent.getActivity(this, commonMessageEntity.id, intent1, PendingIntent
                                            .FLAG_ONE_SHOT))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setLargeIcon(Utils.getInstance().getLargeIcon())
                                    .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            // The notification id, the PendingIntent request code and the stored
                            // id all share this size value.
                            Constants.CommonMessageList.add(commonMessageEntity);
                        } else {
                            // Foreground: the wrapper JSON goes out as FRIEND_REQUEST without a
                            // message_type, and nothing is stored.
                            Intent intent2 = new Intent();
                            intent2.setAction("com.qihoo.jia.FRIEND_REQUEST");
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        }
                    }
                }
                break;
                case 13: {
                    Gson gson = new Gson();
                    SpaceMessageInfoEntity spaceMessageInfoEntity = gson.fromJson(push, SpaceMessageInfoEntity
                            .class);
                    // Only forwards data.status to the search-word manager under action 65994762;
                    // nothing is shown or broadcast.
                    if (spaceMessageInfoEntity.data != null) {
                        GlobalManager.getInstance().getSearchWordManager().publishAction
                                (65994762, spaceMessageInfoEntity
                                        .data.status);
                    }
                }
                break;

                case 14: {//好友同意你的请求
                    Gson gson = new Gson();
                    MessageInfoEntity friendResponseEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (friendResponseEntity.data != null) {
                        // Publishes action 1625292819 and refreshes the invitation lists before
                        // choosing between a broadcast with message_type 3 and a notification.
                        GlobalManager.getInstance().getCommonManager().
                                publishAction(1625292819);
                        Intent richangeIntent = new Intent();
                        richangeIntent.setAction("com.qihoo.jia.REFRESH_INVITED_AND_INVITING_LIST");
                        sendBroadcast(richangeIntent);
                        CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = friendResponseEntity;
                        commonMessageEntity.messageType = 3;
                        if (isRunningForeground(getApplicationContext())) {
                            //抛一个Intent出去,便于接收消息
                            Intent intent2 = new Intent();
                            intent2.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("message", friendResponseEntity);
                            mBundle.putInt("message_type", 3);
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        } else {
                            Intent intent1 = new Intent(this, HideActivity.class);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            // The text names the responder's device first and the requester's
                            // device second, in both the content and the ticker.
                            mBuilder.setContentText(getString(R.string.friend_agree_content, friendResponseEntity
                                            .data.rspsIpcInfo.title, friendResponseEntity.data
                                            .rqstIpcInfo.title))
                                    .setTicker(getString(R.string.friend_agree_content, friendResponseEntity.data
                                            .rspsIpcInfo.title, friendResponseEntity.data.rqstIpcInfo
                                            .title))
                                    .setContentTitle(getString(R.string.notify_tips_1))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setContentIntent(PendingIntent.getActivity(this, commonMessageEntity.id, intent1, PendingIntent
                                            .FLAG_ONE_SHOT))
                                    .setLargeIcon(Utils.getInstance().getLargeIcon())
                                    .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            Constants.CommonMessageList.add(commonMessageEntity);
                        }
                    }
                }
                break;

                case 15: {//好友拒绝你的请求
                    Gson gson = new Gson();
                    MessageInfoEntity friendResponseEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (friendResponseEntity.data != null) {
                        // Refusal of a friend request: messageType 4, with the same foreground
                        // broadcast or background notification split as type 14.
                        CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = friendResponseEntity;
                        commonMessageEntity.messageType = 4;
                        if (isRunningForeground(getApplicationContext())) {
                            //抛一个Intent出去,便于接收消息
                            Intent intent2 = new Intent();
                            intent2.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("message", friendResponseEntity);
                            mBundle.putInt("message_type", 4);
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        } else {
                            Intent intent1 = new Intent(this, HideActivity.class);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            // Same argument order as type 14: the responder's device title, then
                            // the requester's.
                            mBuilder.setContentText(getString(R.string.friend_reject_content, friendResponseEntity
                                            .data.rspsIpcInfo.title, friendResponseEntity.data
                                            .rqstIpcInfo.title))
                                    .setTicker(getString(R.string.friend_reject_content, friendResponseEntity.data
                                            .rspsIpcInfo.title, friendResponseEntity.data.rqstIpcInfo
                                            .title))
                                    .setContentTitle(getString(R.string.notify_tips_1))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setContentIntent(PendingIntent.getActivity(this, commonMessageEntity.id, intent1, PendingIntent
                                            .FLAG_ONE_SHOT))
                                    .setLargeIcon(Utils.getInstance().getLargeIcon())
                                    .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            Constants.CommonMessageList.add(commonMessageEntity);
                        }
                    }
                }
                break;

                case 16: {//丢弃好友请求
                    Gson gson = new Gson();
                    MessageInfoEntity friendResponseEntity = gson.fromJson(push, MessageInfoEntity.class);
                    // Refreshes the invitation lists first, then follows the type-14 pattern with
                    // messageType 5.
                    if (friendResponseEntity.data != null) {
                        Intent intent3 = new Intent();
                        intent3.setAction("com.qihoo.jia.REFRESH_INVITED_AND_INVITING_LIST");
                        sendBroadcast(intent3);
                        CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = friendResponseEntity;
                        commonMessageEntity.messageType = 5;
                        if (isRunningForeground(getApplicationContext())) {
                            //抛一个Intent出去,便于接收消息
                            Intent intent2 = new Intent();
                            intent2.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("message", friendResponseEntity);
                            mBundle.putInt("message_type", 5);
                            intent2.putExtras(mBundle);
                            sendBroadcast(intent2);
                        } else {
                            Intent intent1 = new Intent(this, HideActivity.class);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                            // The text again names the responder's device, then the requester's.
                            mBuilder.setContentText(getString(R.string.friend_cancel_content, friendResponseEntity
                                            .data.rspsIpcInfo.title, friendResponseEntity.data
                                            .rqstIpcInfo.title))
                                    .setTicker(getString(R.string.friend_cancel_content, friendResponseEntity
                                            .data.rspsIpcInfo.title, friendResponseEntity.data
                                            .rqstIpcInfo.title))
                                    .setContentTitle(getString(R.string.notify_tips_1))
                                    .setWhen(System.currentTimeMillis())
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setContentIntent(PendingIntent.getActivity(this, commonMessageEntity.id, intent1, PendingIntent
                                            .FLAG_ONE_SHOT))
                                    .setLargeIcon(Utils.getInstance().getLargeIcon())
                                    .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils.getNotificationIcon());
                            Notification notification = mBuilder.build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                            Constants.CommonMessageList.add(commonMessageEntity);
                        }
                    }
                }
                break;
                case 17: {
                    // Device command push: data.cmd selects a low-battery alert or a lock-screen
                    // receipt; for any other cmd, present content is routed by its taskid.
                    CLog.e("hyuan", "receive push type 17");
                    Gson gson = new Gson();
                    final MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (messageInfoEntity != null && messageInfoEntity.data != null) {
                        CLog.e("hyuan", "receive push type 17-" + messageInfoEntity.data.cmd);
                        if ("low_power".equals(messageInfoEntity.data.cmd)) {
                            String padName;
                            // Names the sender device by its title, or by its sn when the title is
                            // empty.
                            if (TextUtils.isEmpty(messageInfoEntity.data.senderInfo.title))
                                padName = messageInfoEntity.data.senderInfo.sn;
                            else
                                padName = messageInfoEntity.data.senderInfo.title;

                            messageInfoEntity.message = getString(R.string.battery_low, padName,
                                    TextUtils.equals(messageInfoEntity.device, "story") ? "故事机" : "机器人");

                            final CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new
                                    CommonMessageEntity
                                            <MessageInfoEntity>();
                            commonMessageEntity.id = Constants.CommonMessageList.size();
                            commonMessageEntity.data = messageInfoEntity;
                            commonMessageEntity.messageType = 11;
                            // Foreground: broadcast BROADCAST_BATTERY_LOW with message_type 11 and
                            // the entity as a parcelable, without storing it.
                            if (isRunningForeground(getApplicationContext())) {
                                //抛一个Intent出去,便于接收消息
                                Intent intent2 = new Intent();
                                intent2.setAction("com.qihoo.jia.BROADCAST_BATTERY_LOW");
                                Bundle mBundle = new Bundle();
                                mBundle.putParcelable("message", messageInfoEntity);
                                mBundle.putInt("message_type", 11);
                                intent2.putExtras(mBundle);
                                sendBroadcast(intent2);
                            } else {
                                // Background: the content intent names no activity and uses
                                // request code 1; the entity is then stored under the current list
                                // size.
                                Intent intent1 = new Intent();
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder
                                        (getApplicationContext());
                                mBuilder.setContentText(messageInfoEntity.message)
                                        .setContentTitle(
                                                getString(R.string.notify_tips_1))
                                        .setWhen(System.currentTimeMillis())
                                        .setOngoing(false)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                                1, intent1, PendingIntent.FLAG_ONE_SHOT))
                                        .setAutoCancel(true)
                                        .setLargeIcon(Utils.getInstance().getLargeIcon())
                                        .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils
                                                .getNotificationIcon());
                                Notification notification = mBuilder.build();
                                NotificationManager mNotificationManager = (NotificationManager)
                                        getSystemService
                                                (Context.NOTIFICATION_SERVICE);
                                mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
                                Constants.CommonMessageList.add(commonMessageEntity);
                            }
                        } else if ("lock_screen_receipt".equals(messageInfoEntity.data.cmd)) {
                            // The lock-screen branch needs the app in the foreground and the
                            // sender to be the selected pad; otherwise the receipt is dropped
                            // without any alert.
                            Constants.userSettingNotification = Preferences.getUserNotificationType();
                            if (isRunningForeground(getApplicationContext()) && messageInfoEntity.data.senderInfo !=
                                    null && TextUtils.equals(messageInfoEntity.data.senderInfo.sn, Preferences
                                    .getSelectedPad())) {
                                // With sound bit 0x2 set, plays the tip sound and broadcasts
                                // message_type 12. Without it but with any positive setting, posts
                                // notification 108 instead, even though the app is in the
                                // foreground. A setting of 0 does nothing.
                                if (Constants.userSettingNotification > 0 && (Constants.userSettingNotification &
                                        0x00000002) > 0) {
                                    playTipAudio();
                                    //抛一个Intent出去,便于接收消息
                                    Intent intent2 = new Intent();
                                    intent2.setAction("com.qihoo.jia.ROBOT_LOCK_SCREEN_RECEIPT");
                                    Bundle mBundle = new Bundle();
                                    mBundle.putParcelable("message", messageInfoEntity);
                                    mBundle.putInt("message_type", 12);
                                    intent2.putExtras(mBundle);
                                    CLog.d("lock", messageInfoEntity.toString());
                                    sendBroadcast(intent2);
                                } else if (Constants.userSettingNotification > 0) {
                                    Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                                    // MainActivity receives the entity in its intent under
                                    // "kibot_lock_message".
                                    intent1.putExtra("kibot_lock_message", messageInfoEntity);
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder
                                            (getApplicationContext());
                                    int notifyType = 0;
                                    if (Constants.userSettingNotification > 0)
                                        notifyType |= Notification.DEFAULT_LIGHTS;

                                    if ((Constants.userSettingNotification & 0x00000002) > 0)
                                        notifyType |= Notification.DEFAULT_SOUND;

                                    if ((Constants.userSettingNotification & 0x00000004) > 0)
                                        notifyType |= Notification.DEFAULT_VIBRATE;

                                    mBuilder.setContentText(String.format(getString(R.string.kibot_lock_tip),
                                            messageInfoEntity.data.senderInfo.title))
                                            .setContentTitle(
                                                    getString(R.string.notify_tips_1))
                                            .setWhen(System.currentTimeMillis())
                                            .setOngoing(false)
                                            .setDefaults(notifyType)
                                            .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                                    1, intent1, PendingIntent.FLAG_ONE_SHOT))
                                            .setAutoCancel(true)
                                            .setLargeIcon(Utils.getInstance().getLargeIcon())
                                            .setSmallIcon(com.qihoo360.homecamera.mobile.utils.Utils
                                                    .getNotificationIcon());
                                    Notification notification = mBuilder.build();
                                    NotificationManager mNotificationManager = (NotificationManager)
                                            getSystemService
                                                    (Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.notify(108, notification);
                                }
                            }
                        } else if (messageInfoEntity.data.content != null) {
                            // Content with a taskid goes to RequestCall.pushArrived, and content
                            // without one goes to mBusinessManager. Both receive the whole
                            // decrypted string, not the parsed entity.
                            if (messageInfoEntity.data.content.taskid != null) {
                                CLog.e("zt", "push返回的taskid:" + messageInfoEntity.data.content.taskid);
                                RequestCall.pushArrived(push);
                            } else {
                                CLog.e("zt", "push返回的taskid为空");
                                mBusinessManager.handlePushContent(push);
                            }
                        }
                    }
                }
                break;
                case 18: {
                    //解除绑定
                    Gson gson = new Gson();
                    MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (messageInfoEntity.data != null) {

                        final CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new
                                CommonMessageEntity
                                        <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = messageInfoEntity;
                        commonMessageEntity.messageType = 9;
                        // Both device-kind placeholders get the same word, chosen from "device".
                        commonMessageEntity.data.message = getString(R.string.tips_67, messageInfoEntity.data
                                .title, TextUtils.equals(messageInfoEntity.device, "story") ? "故事机" : "机器人", TextUtils
                                .equals(messageInfoEntity.device, "story") ? "故事机" : "机器人");
                        GlobalManager.getInstance().getCommonManager().publishAction(1625292821);

                        // This cleanup runs on the calling thread, unlike type 10, which moves its
                        // cleanup to an I/O thread. An empty sn skips it.
                        if (!TextUtils.isEmpty(messageInfoEntity.data.sn)) {
                            FamilyGroupWrapper.getInstance().cleanData(messageInfoEntity.data.sn);
                        }
                        commonProcess(commonMessageEntity);
                    }
                }
                break;
                case 19: {
                    Gson gson = new Gson();
                    MessageInfoEntity messageInfoEntity = gson.fromJson(push, MessageInfoEntity.class);
                    if (messageInfoEntity.data != null) {
                        Preferences.saveSelectedPad(messageInfoEntity.data.sn);
                        GlobalManager.getInstance().getCommonManager().
                                publishAction(1625292821);

                        CommonMessageEntity<MessageInfoEntity> commonMessageEntity = new CommonMessageEntity
                                <MessageInfoEntity>();
                        commonMessageEntity.id = Constants.CommonMessageList.size();
                        commonMessageEntity.data = messageInfoEntity;
                        // messageType is MASTER_AGREE, 7.
                        commonMessageEntity.messageType = MASTER_AGREE;
                        // time is epoch seconds as text. Multiplying by 1000 and appending ""
                        // turns it into a millisecond string for getTitleDateString, for example
                        // "1464685604" becomes "1464685604000". A non-numeric time throws
                        // NumberFormatException, which the outer catch absorbs, dropping the push.
                        commonMessageEntity.data.message = getString(R.string.tips_62, PhoneUtil
                                        .getPhoneContacts(this,
                                                messageInfoEntity.data.ownerPhone, ""),
                                PhoneUtil.getTitleDateString(false, Long.valueOf(messageInfoEntity
                                        .time) *
                                        1000 + ""), TextUtils.isEmpty(messageInfoEntity.data.title) ? "\"宝贝\""
                                        : messageInfoEntity.data.title);
                        commonProcess(commonMessageEntity);
                    }
                }
                break;
                // Online-status pushes, type 20, are processed only in the background; in the
                // foreground even the camera-list reload inside responseOnlinePush is skipped.
                case PUSH_TYPE_ONLINE_NOTIFICATION:
                    if (!isRunningForeground(getApplicationContext())) {
                        responseOnlinePush(push);
                    }
                    break;
                case 25: {
                    //群聊
                    CLog.e("zt", "收到一条聊天消息 type=25");
                    Gson chatGson = new Gson();
                    final ChatMessageEntity chatMessageEntity = chatGson.fromJson(push, ChatMessageEntity.class);
                    if (chatMessageEntity != null) {
                        // The push id becomes the chat message id that both the duplicate check
                        // and the stored row use, so a redelivered push with the same id is
                        // ignored.
                        chatMessageEntity.msgId = messageId;
                        // The duplicate check keys on the sn and the push message id.
                        if (!FamilyGroupWrapper.getInstance().msgIsExist
                                (chatMessageEntity.data.sn, messageId)) {
                            // Insertion runs on an I/O thread and the alerting on the main thread.
                            // If insertChatMsg throws, onNext is skipped and only onCompleted
                            // fires, so no alert follows.
                            Observable.create(new Observable.OnSubscribe<FamilyMessageEntity>() {
                                @Override
                                public void call(Subscriber<? super FamilyMessageEntity> subscriber) {
                                    try {
                                        FamilyMessageEntity messageEntity = insertChatMsg(chatMessageEntity);
                                        subscriber.onNext(messageEntity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                    Action1<FamilyMessageEntity>() {
                                        @Override
                                        public void call(FamilyMessageEntity messageEntity) {
                                            // Reread on the main thread for each chat message so
                                            // the current setting applies.
                                            Constants.userSettingNotification = Preferences
                                                    .getUserNotificationType();
                                            // Both branches set the chat tip flag and notify
                                            // MachinePlayInfoManager. The foreground plays the tip
                                            // sound only when bit 0x2 is set, while the background
                                            // posts notification 101 when the setting is positive.
                                            if (isRunningForeground(getApplicationContext())) {
                                                if (Constants.userSettingNotification > 0
                                                        && (Constants.userSettingNotification & 0x00000002) > 0) {
                                                    playTipAudio();
                                                }
                                                Preferences.saveChatMsgTip(chatMessageEntity.data.sn, true);
                                                MachinePlayInfoManager
                                                        .getInstance()
                                                        .notifyChatMessageReached(messageEntity);
                                            } else {
                                                Preferences.saveChatMsgTip(chatMessageEntity.data.sn, true);
                                                MachinePlayInfoManager
                                                        .getInstance()
                                                        .notifyChatMessageReached(messageEntity);

                                                //不在前台
                                                if (Constants.userSettingNotification > 0) {
                                                    Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                                                    intent1.putExtra("messageEntity", messageEntity);
                                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder
                                                            (getApplicationContext());
                                                    int notifyType = 0;
                                                    if (Constants.userSettingNotification > 0) {
                                                        notifyType |= Notification.DEFAULT_LIGHTS;
                                                    }
                                                    if ((Constants.userSettingNotification & 0x00000002) > 0) {
                                                        notifyType |= Notification.DEFAULT_SOUND;
                                                    }
                                                    if ((Constants.userSettingNotification & 0x00000004) > 0) {
                                                        notifyType |= Notification.DEFAULT_VIBRATE;
                                                    }
                                                    mBuilder.setContentText(String.format(getString(R.string.family_group_meg_tip),
                                                            chatMessageEntity.data.senderInfo.title))
                                                            .setContentTitle(
                                                                    getString(R.string.story_notify_tips_title))
                                                            .setWhen(System.currentTimeMillis())
                                                            .setOngoing(false)
                                                            .setDefaults(notifyType)
                                                            .setContentIntent(PendingIntent.getActivity
                                                                    (getApplicationContext(),
                                                                            1, intent1, PendingIntent.FLAG_ONE_SHOT))
                                                            .setAutoCancel(true)
                                                            .setLargeIcon(Utils.getInstance().getLargeIcon())
                                                            .setSmallIcon(com.qihoo360.homecamera.mobile
                                                                    .utils.Utils.getNotificationIcon());
                                                    Notification notification = mBuilder.build();
                                                    NotificationManager mNotificationManager = (NotificationManager)
                                                            getSystemService
                                                                    (Context.NOTIFICATION_SERVICE);
                                                    // Fixed id 101, so a newer chat notification
                                                    // replaces the previous one, and MainActivity
                                                    // receives the latest message's entity.
                                                    mNotificationManager.notify(101, notification);
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            // Printing the stack trace is the only record of a failed push; it is not retried or
            // queued.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the push SDK before the superclass teardown, so no further pushes are started for
        // this QID.
        CLog.d("Service destroyed!");
        stopPush(this);
        super.onDestroy();
    }

    //通用流程
    private void commonProcess(CommonMessageEntity<MessageInfoEntity> commonMessageEntity) {
        // Shared by types 4, 18 and 19. The background path posts a notification to HideActivity
        // and appends the entity to CommonMessageList; the foreground path broadcasts data and
        // messageType without storing anything.
        if (!isRunningForeground(getApplicationContext())) {
            Intent intent1 = new Intent(this, HideActivity.class);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            // An empty data.title falls back to the generic notification title.
            mBuilder.setContentTitle(TextUtils.isEmpty(commonMessageEntity.data.title) ? getString(R.string
                    .notify_tips_1)
                    : commonMessageEntity.data.title)
                    .setTicker(commonMessageEntity.data.message)
                    .setContentText(commonMessageEntity.data.message)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent1, PendingIntent
                            .FLAG_UPDATE_CURRENT))
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setLargeIcon(Utils.getInstance().getLargeIcon());
            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService
                    (Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares
            // one PendingIntent, while the notification id still grows with the list: three
            // messages in a row get ids 5, 6 and 7 if five were already stored.
            mNotificationManager.notify(Constants.CommonMessageList.size(), notification);
            Constants.CommonMessageList.add(commonMessageEntity);
        } else {
            Intent intent2 = new Intent();
            //抛一个Intent出去,便于接收消息
            intent2.setAction("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("message", commonMessageEntity.data);
            mBundle.putInt("message_type", commonMessageEntity.messageType);
            intent2.putExtras(mBundle);
            sendBroadcast(intent2);
        }
    }

    private FamilyMessageEntity insertChatMsg(ChatMessageEntity chatMessageEntity) {
        // Copies a chat push into a FamilyMessageEntity, inserts it through FamilyGroupWrapper and
        // returns the same object for the caller to announce. The flags are fixed: state 0, owner
        // 1, read 1, playing 0. A random UUID gives each stored row its own unique id.
        FamilyMessageEntity messageEntity = new FamilyMessageEntity();
        messageEntity.setSn(chatMessageEntity.data.sn);
        messageEntity.setMsgState(0);
        messageEntity.setOwner(1);
        messageEntity.setHadRead(1);
        messageEntity.setIsPlaying(0);
        // time is epoch seconds as text, so "1464685604" becomes 1464685604000 ms. Non-numeric
        // text throws NumberFormatException out of this method.
        messageEntity.setSendTime(Long.parseLong(chatMessageEntity.time) * 1000);
        messageEntity.setAvatarUrl(chatMessageEntity.data.senderInfo.imgUrl);
        messageEntity.setUniqueId(UUID.randomUUID().toString());
        messageEntity.setMsgId(chatMessageEntity.msgId);
        // Relation label: the sender's title when relation is empty; otherwise relation_title from
        // the relation JSON, or the sender's phone when that title is empty. If the JSON is
        // invalid or lacks relation_title, the JSONException is caught and the relation stays
        // unset.
        if (TextUtils.isEmpty(chatMessageEntity.data.senderInfo.relation)) {
            messageEntity.setRelation(chatMessageEntity.data.senderInfo.title);
        } else {
            try {
                JSONObject jo = new JSONObject(chatMessageEntity.data.senderInfo.relation);
                if (TextUtils.isEmpty(jo.getString("relation_title"))) {
                    messageEntity.setRelation(chatMessageEntity.data.senderInfo.phone);
                } else {
                    messageEntity.setRelation(jo.getString("relation_title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 推送的subType与本地消息类型不同，需转换
        switch (chatMessageEntity.data.subType) {
            // subType 1 maps to local type 0, with the message body as content.
            case 1:
                messageEntity.setMsgType(0);
                messageEntity.setContent(chatMessageEntity.data.content.message);
                break;
            // subType 2 keeps type 2, storing emojiId as content and pkId as the package id.
            case 2:
                messageEntity.setMsgType(2);
                messageEntity.setContent(chatMessageEntity.data.content.emojiId);
                messageEntity.setPackageId(chatMessageEntity.data.content.pkId);
                break;
            // subType 3 maps to local type 1, storing the download URL as content and the duration
            // as the size.
            case 3:
                messageEntity.setMsgType(1);
                messageEntity.setContent(chatMessageEntity.data.content.downUrl);
                messageEntity.setMsgSize(chatMessageEntity.data.content.duration);
                break;
            // Unknown subTypes are still inserted, with no type or content set.
            default:
                break;
        }
        // Insertion happens on whichever thread calls this method; distributePushMessage calls it
        // on Schedulers.io().
        FamilyGroupWrapper.getInstance().insertChatMsg(messageEntity);
        return messageEntity;
    }

    private void playTipAudio() {
        // Addresses the bundled raw tip sound through an android.resource URI built from this
        // package name and the resource id.
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.tip_audio;
        Uri messageUri = Uri.parse(uri);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), messageUri);
        r.play();
    }

    /**
     * At most 3 online notifications per day.
     */
    public static final int ONLINE_NOTIFICATION_MAX_SHOW_TIMES = 3;//最大次数
    /**
     * 1800000 ms, that is 30 minutes, must pass between online notifications on the same day.
     */
    public static final long ONLINE_NOTIFICATION_MIN_INTERVAL_TIME = 1800000;//最小间隔时间
    /**
     * Push type routed to responseOnlinePush; it is also printed in the online log line.
     */
    public static final int PUSH_TYPE_ONLINE_NOTIFICATION = 20;//推送type

    /**
     * messageType values for refusal and agreement; they match push types 6 and 7.
     */
    public static final int MASTER_REFUSE = 6;
    public static final int MASTER_AGREE = 7;

    private void responseOnlinePush(String push) {
        // Debug builds only: a toast marks that an online push arrived.
        if (BuildConfig.isDebug) {
            CameraToast.show("push过来了，状态有变化！！！！！！！！！！！！！！！", Toast.LENGTH_SHORT);
        }
        Gson gson = new Gson();
        final MessageInfoEntity onlineResponseEntity = gson.fromJson(push, MessageInfoEntity.class);
        //不管是否弹Notification 都刷新列表，修改其中一台的在线状态
        CLog.debugJustalkFile("online_state_", "push到达，刷新");
        // Runs before the device and state checks, so offline pushes and non-story devices also
        // refresh the list.
        GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
        // Only a "story" device reporting isOnline "1" goes on; any other online push ends after
        // the reload above.
        if (onlineResponseEntity != null && onlineResponseEntity.data != null
                && onlineResponseEntity.device.equals("story")
                && onlineResponseEntity.data.isOnline.equals("1")) {//故事机
            // isOnline is known to be "1" here, so the manager always receives 1 with the device
            // sn.
            MachinePlayInfoManager.getInstance().notifyOnlineStateChange(Integer.valueOf(onlineResponseEntity
                    .data.isOnline), onlineResponseEntity.data.sn);
            /*1 日期是否变化
            1.1 不同一天--执行逻辑1: 最大次数重置为0；间隔时间重置为0；弹Notification*/
            if (DateUtils.isDifferentDay(System.currentTimeMillis() + "")) {
                CLog.e("zt", "1_isDifferentDay: " + System.currentTimeMillis());
                // A new day resets the count to 0 and the last-shown time to its default before
                // showing, so the first online push of each day is shown if notifications are
                // enabled.
                Preferences.setTodayNotificationShowTimes(0);
                Preferences.setLastNotificationShowTime(Preferences.LAST_NOTIFICATION_SHOW_TIME_DEFAULT);
                // The device that came online becomes the selected pad whether or not the
                // notification is then shown.
                Preferences.saveSelectedPad(onlineResponseEntity.data.sn);
                showOnlineNotification(onlineResponseEntity);
            }
            /*1.2 是同一天--执行逻辑2:
             此次时间-距离上次时间，是否大于30分钟
             2.1 小于30分钟---不执行任何操作
             2.2 大于30分钟并且显示次数不到3次--执行逻辑3：上次时间重置为现在；最大次数+1；弹Notification*/
            else if (DateUtils.isSameDay(System.currentTimeMillis() + "")) {
                // Example: last shown at 10:00 and push at 10:20 gives inter 1,200,000 ms, under
                // the 1,800,000 ms minimum, so nothing is shown. At 10:31 with 2 shows today it is
                // shown and the count becomes 3, after which none appear that day.
                long inter = System.currentTimeMillis() - Preferences.getLastNotificationShowTime();
                CLog.e("zt", "2_inter: " + inter + " TodayShowTimes: " + Preferences.getTodayNotificationShowTimes() +
                        " inter-ONLINE_NOTIFICATION_MIN_INTERVAL_TIME: " + (inter - ONLINE_NOTIFICATION_MIN_INTERVAL_TIME));
                if (Preferences.getTodayNotificationShowTimes() < ONLINE_NOTIFICATION_MAX_SHOW_TIMES && inter >
                        ONLINE_NOTIFICATION_MIN_INTERVAL_TIME) {
                    Preferences.saveSelectedPad(onlineResponseEntity.data.sn);
                    showOnlineNotification(onlineResponseEntity);
                    CLog.e("zt", "3_showOnlineNotification: " + "popup_" + true);
                }
            }
        }
    }

    private void showOnlineNotification(MessageInfoEntity onlineResponseEntity) {
        // Reread on each call so the current notification setting applies.
        Constants.userSettingNotification = Preferences.getUserNotificationType();

        if (Constants.userSettingNotification > 0) {
            // Counters are updated only inside this check, so with notifications disabled an
            // online push is neither shown nor counted against the daily limit.
            updateOnlineNotificationConfig();

            Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
            // MainActivity receives the device sn under "key_push_online_message".
            intent1.putExtra("key_push_online_message", onlineResponseEntity.data.sn);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            // Same bitmask rule as elsewhere: a positive setting adds lights, bit 0x2 sound and
            // bit 0x4 vibration, so 3 gives lights and sound.
            int notifyType = 0;
            if (Constants.userSettingNotification > 0) {
                notifyType |= Notification.DEFAULT_LIGHTS;
            }
            if ((Constants.userSettingNotification & 0x00000002) > 0) {
                notifyType |= Notification.DEFAULT_SOUND;
            }
            if ((Constants.userSettingNotification & 0x00000004) > 0) {
                notifyType |= Notification.DEFAULT_VIBRATE;
            }

            String currentTime = TimeUtils.getCurrentTime();

            String storyMachineName;
            // Only a null title falls back to the fixed default name; an empty title is used as it
            // is.
            if (onlineResponseEntity.data.title != null) {
                storyMachineName = onlineResponseEntity.data.title;
            } else {
                storyMachineName = "360儿童故事机";
            }
            CLog.e("zt", "storyMachineName:" + storyMachineName + "---currentTime:---" + currentTime
                    + "type:" + PUSH_TYPE_ONLINE_NOTIFICATION);

            // The device name and the current time from TimeUtils, joined by a fixed word, fill
            // the string's single placeholder.
            mBuilder.setContentText(String.format(getString(R.string.story_machine_online_meg_tip), storyMachineName + "于" +
                    currentTime))
                    .setContentTitle(getString(R.string.story_notify_tips_title))
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setDefaults(notifyType)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 1, intent1, PendingIntent.FLAG_ONE_SHOT))
                    .setAutoCancel(true)
                    .setLargeIcon(Utils.getInstance().getLargeIcon())
                    .setSmallIcon(Utils.getNotificationIcon());
            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Uses ONLINE_NOTIFICATION_TAG, so at most one online notification is visible at a
            // time.
            mNotificationManager.notify(ONLINE_NOTIFICATION_TAG, notification);
        }
    }

    //弹出提示之后更新相关状态
    private void updateOnlineNotificationConfig() {
        // Increments the per-day show count and stamps now as the last show time;
        // responseOnlinePush compares against both on the next online push.
        int times = Preferences.getTodayNotificationShowTimes();
        Preferences.setTodayNotificationShowTimes(++times);
        Preferences.setLastNotificationShowTime(System.currentTimeMillis());
    }
}

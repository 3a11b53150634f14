/*
 * Collects per-call timing statistics and one-off usage events and sends them to QHStatAgent. A
 * call's record is a string map kept in CALL_STICK_QUEUE under its call id. startCallStick creates
 * and seeds the record, addCallTimeStick stamps each call stage, changeToVoice marks a
 * video-to-voice switch, and uploadEndCallStick sends the map as one event and removes it. Calls
 * for an id with no record do nothing, so startCallStick must come first. The other methods build
 * small maps tagged with the selected pad model and submit them through commitCommonEventHash.
 */
package com.qihoo360.homecamera.mobile.utils;

import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;

import java.util.HashMap;

/**
 * QHStatAgent统计类
 *
 */
public class QHStatAgentHelper {

    private static final String TAG = QHStatAgentHelper.class.getSimpleName();

    /**
     * 呼入,呼出
     */
    public static final int INCOMING_OUTGOING = 0;

    /**
     * 接听
     */
    public static final int ACCEPT_ALERT = 1;

    /**
     * 通话接通
     */
    public static final int CONNECTING = 2;

    /**
     * 通话中
     */
    public static final int TALKING = 3;

    /**
     * 结束
     */
    public static final int END = 4;

    //埋点发送的类型
    public static final String TEXTTYPE = "text";
    public static final String QQTYPE = "qq";
    public static final String AUDIOTYPE = "audio";
    public static final String WEIBOTYPE = "weibo";
    public static final String WECHATTYPE = "wechat";
    public static final String MOMENTSTYPE = "moments";
    public static final String EFFECTTYPE = "effect";
    /**
     * Open call records keyed by call id. A record lives from startCallStick until
     * uploadEndCallStick sends it, and starting again with the same id replaces the earlier
     * record.
     */
    public static HashMap<String, HashMap<String, String>> CALL_STICK_QUEUE = new HashMap<String, HashMap<String, String>>();

    /**
     * Seeds the record through addBaseInfo before adding the call fields, so every D key and voice
     * key exists as "-1". It then stamps the INCOMING_OUTGOING stage, which sets D0 to now and
     * call_state to "0".
     */
    public static void startCallStick(String callId, String eventId, String callType, String relation, String targetNum) {
        HashMap<String, String> callTimeStickMap = new HashMap<String, String>();
        CALL_STICK_QUEUE.put(callId, callTimeStickMap);
        addBaseInfo(callTimeStickMap);
        callTimeStickMap.put("call_id", callId);
        callTimeStickMap.put("event_id", eventId);
        callTimeStickMap.put("call_type", callType);
        callTimeStickMap.put("relation", relation);
        callTimeStickMap.put("target_number", targetNum);
        CLog.e("stick", "startCallStick------>call_id:" + callId + ", event_id:" + eventId + ", call_type:" + callType + ", relation:" + relation);
        addCallTimeStick(INCOMING_OUTGOING, callId);
    }

    /**
     * Synchronized on the class. D0 holds the time of the last stamped stage, and each later stage
     * stores the milliseconds since it under its own key. Every stage except END also moves D0 to
     * now. Example: D0 at 1000 and accept at 4000 give D1 "3000" and D0 4000; connect at 4500 then
     * gives D2 "500". The keys are seeded by addBaseInfo, so the parses find a number.
     */
    public synchronized static void addCallTimeStick(int type, String callId) {
        CLog.i("stick", "addCallTimeStick ---type = " + type + "---callId = " + callId);
        HashMap<String, String> callTimeStickMap = CALL_STICK_QUEUE.get(callId);
        if (callTimeStickMap != null) {
            switch (type) {
                case INCOMING_OUTGOING:
                    // 打开对话框/呼出/呼入
                    long inout = System.currentTimeMillis();
                    callTimeStickMap.put("D0", String.valueOf(inout));
                    callTimeStickMap.put("call_state", "0");

                    CLog.i("stick", "INCOMING_OUTGOING ---D0 = " + inout + "---callId = " + callId);
                    break;
                case ACCEPT_ALERT:
                    // 点接听—>发起start
                    long lastTime = Long.parseLong(callTimeStickMap.get("D0"));
                    long d1t = System.currentTimeMillis() - lastTime;
                    String s;
                    // If D0 is still "-1" because stage 0 was never stamped, D1 is recorded as
                    // "-1" rather than a difference taken against -1.
                    if (Long.parseLong(callTimeStickMap.get("D0")) != -1) {
                        s = "" + d1t;
                    } else {
                        s = "-1";
                    }
                    callTimeStickMap.put("D1", s);
                    long d0 = System.currentTimeMillis();
                    callTimeStickMap.put("D0", d0 + "");
                    callTimeStickMap.put("call_state", "1");
                    CLog.i("stick", "ACCEPT_ALERT ---D0 = " + d0 + "---D1 = " + s + "---callId = " + callId);
                    break;
                case CONNECTING:
                    // 发起start->通话接通
                    long lastTime_02 = Long.parseLong(callTimeStickMap.get("D0"));
                    // Chains on D1 rather than D0. If the accept stage was skipped, D1 stays at
                    // -1, so D2 is also "-1" even though D0 holds a real time.
                    String s_02 = Long.parseLong(callTimeStickMap.get("D1")) != -1 ? "" + (System.currentTimeMillis() - lastTime_02) : "-1";
                    callTimeStickMap.put("D2", s_02);
                    callTimeStickMap.put("D0", System.currentTimeMillis() + "");
                    callTimeStickMap.put("call_state", "2");
                    CLog.i("stick", "CONNECTING ---D2 = " + s_02 + "---callId = " + callId);
                    break;
                case TALKING:
                    // 通话接通->准备通话（正常的通话交流）
                    long lastTime_03 = Long.parseLong(callTimeStickMap.get("D0"));
                    // Same rule one step on: D3 is "-1" whenever D2 was never measured.
                    String s_03 = Long.parseLong(callTimeStickMap.get("D2")) != -1 ? "" + (System.currentTimeMillis() - lastTime_03) : "-1";
                    callTimeStickMap.put("D3", s_03);
                    callTimeStickMap.put("D0", System.currentTimeMillis() + "");
                    callTimeStickMap.put("call_state", "3");
                    CLog.i("stick", "TALKING ---D3 = " + s_03 + "---callId = " + callId);
                    break;
                case END:
                    // 挂断
                    long lastTime_04 = Long.parseLong(callTimeStickMap.get("D0"));
                    // END does not move D0, so D4 is measured from the last stamped stage, and
                    // call_state "4" marks the call as ended.
                    String s_04 = Long.parseLong(callTimeStickMap.get("D3")) != -1 ? "" + (System.currentTimeMillis() - lastTime_04) : "-1";
                    callTimeStickMap.put("D4", Long.parseLong(callTimeStickMap.get("D3")) != -1 ? "" + (System.currentTimeMillis() - lastTime_04) : "-1");
                    callTimeStickMap.put("call_state", "4");
                    CLog.i("stick", "END ---D4 = " + s_04 + "---callId = " + callId);
                    break;
                default:
                    break;
            }

        }
    }

    // 接听视频转成了语音
    public static void changeToVoice(String callId) {
        // Does nothing for unknown ids. to_voice keeps the switch time, and to_voice_d holds the
        // same start time until uploadEndCallStick turns it into a duration.
        HashMap<String, String> callTimeStickMap = CALL_STICK_QUEUE.get(callId);
        if (callTimeStickMap == null) {
            return;
        }

        callTimeStickMap.put("to_voice", System.currentTimeMillis() + "");
        callTimeStickMap.put("to_voice_is", "1");
        callTimeStickMap.put("to_voice_d", System.currentTimeMillis() + "");

    }

    // 挂断
    public static void uploadEndCallStick(String callId, String termReason, String mBeiCount) {
        // Sends the record as an event named by its stored event_id, then drops it from the queue.
        // Example for to_voice_d: a switch at 10000 and hang-up at 25000 give "15000", while the
        // seeded "-1" of a call that never switched becomes "0". Exceptions are printed and
        // swallowed, and if one is thrown before the remove, the record stays queued.
        HashMap<String, String> callTimeStickMap = CALL_STICK_QUEUE.get(callId);
        try {

            if (callTimeStickMap != null) {
                callTimeStickMap.put("term_reason", termReason);
                callTimeStickMap.put("slow_count", mBeiCount);

                if (callTimeStickMap != null && callTimeStickMap.containsKey("to_voice_d")) {
                    callTimeStickMap.put("to_voice_d", (Long.parseLong(callTimeStickMap.get("to_voice_d")) == -1 ? "0" : (System.currentTimeMillis() - Long.parseLong(callTimeStickMap.get("to_voice_d")))) + "");
                }

                QHStatAgent.onEvent(Utils.getContext(), callTimeStickMap.get("event_id"), callTimeStickMap);
                callTimeStickMap.entrySet().iterator();
                CALL_STICK_QUEUE.remove(callId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the account ids from AccUtil and a creation timestamp, and fixes device_type to
     * DEVICE_TYPE_ROBOT and target_device_type to "0". It seeds each stage and voice key with
     * "-1", and to_voice_is with "0", so later parses in this class find a number.
     */
    public static void addBaseInfo(HashMap<String, String> callTimeStickMap) {
        callTimeStickMap.put("timestamp", System.currentTimeMillis() + "");
        callTimeStickMap.put("uid", AccUtil.getInstance().getQID());
        callTimeStickMap.put("sid", AccUtil.getInstance().getSessionId());
        callTimeStickMap.put("number", AccUtil.getInstance().getSteamID());
        callTimeStickMap.put("device_type", DEVICE_TYPE_ROBOT);
        callTimeStickMap.put("target_device_type", "0");

        callTimeStickMap.put("D0", "-1");
        callTimeStickMap.put("D1", "-1");
        callTimeStickMap.put("D2", "-1");
        callTimeStickMap.put("D3", "-1");
        callTimeStickMap.put("D4", "-1");

        callTimeStickMap.put("to_voice_is", "0");
        callTimeStickMap.put("to_voice", "-1");
        callTimeStickMap.put("call_state", "-1");
        callTimeStickMap.put("to_voice_d", "-1");
    }


    //-----------------------硬件相关的事件------------------------------
    public static final String DEVICE_TYPE_ROBOT = "1";
    public static final String DEVICE_TYPE_STORY_MACHINE_603 = "2";
    public static final String DEVICE_TYPE_STORY_MACHINE_605 = "3";


    public static final String D0 = "D0"; //打开对话框的时间点
    public static final String D1 = "D1"; //打开对话框和接听的时间间隔
    public static final String D2 = "D2"; //接听和接通的时间间隔
    public static final String D3 = "D3"; //接通和语音视频切换的间隔
    public static final String D4 = "D4"; //挂断的时间点减去语音切换的时间点
    public static final String BINDTYPE = "绑定"; //绑定的类型
    public static final String UNBINDTYPE = "解绑"; //解绑的类型

    /**
     * Sends a bare event name with no attributes, then logs the name.
     */
    public static void commitCommonEvent(String event) {
        CLog.e(TAG, "---commitCommonEvent--- event = " + event);
        QHStatAgent.onEvent(Utils.getContext(), event);
        CLog.d(event);
    }


    /**
     * Sends the map as the attributes of event key, then logs the same map as JSON through Gson.
     */
    public static void commitCommonEventHash(String key, HashMap hashMap) {
        CLog.e(TAG, "---commitCommonEventHash--- key = " + key);
        QHStatAgent.onEvent(Utils.context, key, hashMap);
        Gson gson = new Gson();
        CLog.json(gson.toJson(hashMap));
    }


    /**
     * 与家庭圈相关的统计
     */
    public synchronized static void doFamilyGroupStick(String msgType, int errorCode, int rangeDis) {
        // Builds a new map on each call, and model is the pad currently selected in Preferences.
        HashMap<String, String> map = new HashMap<>();
        map.put("msgType ", msgType);//1.文本+多图,2 文本+视频,3.语音,4.视频对讲
        map.put("errorCode ", String.valueOf(errorCode));//错误码
        map.put("msgTime ", String.valueOf(rangeDis));// 消息的收发时间(错误的也算)
        map.put("msgNum ", "1");// 消息的数量
        map.put("model", Preferences.getSelectedPad());
        commitCommonEventHash("sendmessage", map);

    }

    // 故事机的设备绑定
    public synchronized static void doMachineStoryBindStick(String bindType, int errorCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bindingType ", bindType);// 绑定 or 解绑
        map.put("state ", String.valueOf(errorCode));//0：失败 1：成功
        map.put("Num ", "1");           //数量
        map.put("model", Preferences.getSelectedPad());
        commitCommonEventHash("bingding", map);
    }

    /*
        设置页面的事件：包括设置页面中相关按钮的点击
     */
    public synchronized static void doMachineSettingStick(HashMap<String, String> map) {
        // Puts model into the caller's own map before sending, so that map keeps the key
        // afterwards; the same holds for the story and video play events.
        map.put("model", Preferences.getSelectedPad());
        commitCommonEventHash("setting", map);
    }

    // 所有故事的播放记录
    public synchronized static void doSongStoryStick(HashMap<String, String> map) {
        map.put("model", Preferences.getSelectedPad());
        commitCommonEventHash("_storyPlay", map);
    }

    /**
     * 用户主观调用一个故事的统计数据
     */
    public static HashMap<String, String> getSongPlayMap(String storyName, String albumName) {
        // Only builds the map and sends nothing. playTime is taken at the moment the map is built.
        HashMap<String, String> map = new HashMap<>();
        map.put("storyName", storyName);//故事名称
        map.put("storyNum", String.valueOf(1));//数量
        map.put("albumName", albumName);//专辑的名称
        map.put("albumNum", String.valueOf(1));//专辑的数量
        map.put("storyName", storyName);
        map.put("playTime", String.valueOf(System.currentTimeMillis()));//播放时间
        map.put("model", Preferences.getSelectedPad());
        return map;
    }

    public static HashMap<String, String> getSongFavorMap(String collectName) {
        // Only builds the map; nothing is sent here.
        HashMap<String, String> map = new HashMap<>();
        map.put("collectName", collectName);//收藏的故事名
        map.put("collectNum", String.valueOf(1));//数量
        map.put("model", Preferences.getSelectedPad());
        return map;
    }


    //视频分享的方式
    public synchronized static void doVideoShareStick(String shareType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("shareThrough ", shareType);
        map.put("model", Preferences.getSelectedPad());
        commitCommonEventHash("_videoShare", map);
    }

    //用户的播放时间和播放进度
    public synchronized static void doSmallVideoPlayStick(HashMap<String, String> map) {
        map.put("model", Preferences.getSelectedPad());
        commitCommonEventHash("_videoPlay", map);
    }

    //点击“我的”页面里面选择已连接的设备进入设备详情页的事件
    public synchronized static void openDevicePageEvent(String deviceType) {
        // Sends only DeviceType, and unlike the other events here, no model key is added.
        HashMap<String, String> map = new HashMap<>();
        map.put("DeviceType", deviceType);
        commitCommonEventHash("_Device", map);
    }

    public static void reportDevicePageOpenEvent(DeviceInfo deviceInfo) {
        // Sends nothing for null device info or for device type "9999"; any other type goes to
        // openDevicePageEvent.
        if (deviceInfo != null) {
            if (!"9999".equals(deviceInfo.getDeviceType())) {
                QHStatAgentHelper.openDevicePageEvent(deviceInfo.getDeviceType());
            }
        }
    }


}

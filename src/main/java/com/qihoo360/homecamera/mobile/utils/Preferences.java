/*
 * Persists app settings and per-device flags in Android SharedPreferences, spread over several
 * private files that are each opened through a small helper calling getSharedPreferences on the
 * shared static context. Most members are setter and getter pairs that write one key with a
 * synchronous commit and read it back with a fixed default. Per-device flags for FM upgrade, chat
 * tips and the video switch are kept as one JSON object string per file, keyed by serial number,
 * so each save loads the whole object, changes one key and writes it all back. Small-video red-dot
 * markers are held as a string set, while cloud space and FM system codes use the serial number
 * itself as the preference key.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo360.homecamera.mobile.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

    /**
     * Taken once when the class is loaded, so Utils.getContext() must already return a usable
     * context before any method here is first called; every file helper below opens its
     * preferences through this field.
     */
    public static Context context = Utils.getContext();
    public static final String NEW_VERSION = "new_version";
    public static final String LOGIND_QID_AND_SESSIONID = "LOGIND_QID_SESSIONID";
    public static final String PAD_SELECTED_SN = "PAD_SN";
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_SHOW_TIMES = "notification_show_times";
    /**
     * The count stored under NOTIFICATION_SHOW_TIMES is read and written in this class without
     * being compared against this limit.
     */
    public static final int NOTIFICATION_SHOW_TIMES_MAX = 3;
    public static final int NOTIFICATION_SHOW_TIMES_DEFAULT = 0;
    public static final String LAST_NOTIFICATION_SHOW_TIME = "last_notification_showing_time";
    /**
     * Returned when no last show time has ever been saved, so a fresh install reads 1 rather than
     * 0.
     */
    public static final Long LAST_NOTIFICATION_SHOW_TIME_DEFAULT = 1L;
    public static final String CHAT_MSG_TIP = "chat_msg_tip";
    public static final String PRE_TIME = "pre_time";
    public static final String PREFERENCE_FM_UPDATE_TIME = "fm_update_time";
    public static final String KEYBORAD_HEIGHT = "keyborad_height";

    /**
     * The guide flags, login account, splash settings and FM update time all share this "jia_app"
     * file, so their key strings must stay distinct from one another.
     */
    public static SharedPreferences getAppSP() {
        SharedPreferences sp =  context.getSharedPreferences("jia_app", Context.MODE_PRIVATE);
        return sp;
    }

    private static SharedPreferences getLoginSuccessSp() {
        SharedPreferences sp = context.getSharedPreferences("LOGIN_SUCC", Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getPadSp() {
        SharedPreferences sp = context.getSharedPreferences("Pad_P", Context.MODE_PRIVATE);
        return sp;
    }

    private static SharedPreferences getChatTipSp() {
        SharedPreferences sp = context.getSharedPreferences("chat_tip", Context.MODE_PRIVATE);
        return sp;
    }

    private static SharedPreferences getFMTipSp() {
        SharedPreferences sp = context.getSharedPreferences("fm_up_tip", Context.MODE_PRIVATE);
        return sp;
    }

    private static SharedPreferences getVideoSwitchSp() {
        SharedPreferences sp = context.getSharedPreferences("video_switch", Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getProfileTipSp() {
        SharedPreferences sp = context.getSharedPreferences("profile_lead_tip", Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getKeyBoardHeightSp() {
        SharedPreferences sp = context.getSharedPreferences("key_board_height", Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getUserSetting() {
        SharedPreferences sp = context.getSharedPreferences("User_Setting", Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getRedPot(){
        SharedPreferences sp = context.getSharedPreferences("Red_Pot",Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getNewVersionSp() {
        // The NEW_VERSION string names both this file and the key saveNewVersion writes inside it;
        // the guide flag and PRE_TIME are stored in the same file.
        SharedPreferences sp = context.getSharedPreferences(NEW_VERSION, Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getCloudSpace() {
        SharedPreferences sp = context.getSharedPreferences("cloud_space", Context.MODE_PRIVATE);
        return sp;
    }
    private static SharedPreferences getFmSytemCodeSp() {
        SharedPreferences sp = context.getSharedPreferences("fm_systemcode", Context.MODE_PRIVATE);
        return sp;
    }
    public static void setIsShowGuide(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsShowGuide", isShow);
        // commit writes to disk synchronously and returns a success flag, which this and the other
        // setters here do not check.
        editor.commit();
    }

    /**
     * Reads false until setIsShowGuide stores a value.
     */
    public static Boolean getIsShowGuide() {
        return getAppSP().getBoolean("IsShowGuide", false);
    }

    public static void setIsShowGuideChat(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsShowGuideChat", isShow);
        editor.commit();
    }

    public static Boolean getIsShowGuideChat() {
        return true;
    }
    public static void setIsShowGuideChatFrag(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsShowGuideChatFrag", isShow);
        editor.commit();
    }

    public static Boolean getIsShowGuideChatFrag() {
          return getAppSP().getBoolean("IsShowGuideChatFrag", false);
    }

    public static void setChatShowGuideUnLock(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ChatShowGuideUnLock", isShow);
        editor.commit();
    }

    public static Boolean getChatShowGuideUnLock() {
        return getAppSP().getBoolean("ChatShowGuideUnLock", false);
    }

    public static void setChatShowGuideRemoteView(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ChatShowGuideRemoteView", isShow);
        editor.commit();
    }

    public static Boolean getChatShowGuideRemoteView() {
        return getAppSP().getBoolean("ChatShowGuideRemoteView", false);
    }

    public static Boolean getUserDeclarationDisplayed() {
        return getAppSP().getBoolean("UserDeclarationDisplayed", false);
    }

    public static void setUserDeclarationDisplayed(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("UserDeclarationDisplayed", isShow);
        editor.commit();
    }

    public static void setIsShowHowlingTips(boolean isShow) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsHowling", isShow);
        editor.commit();
    }

    public static Boolean getIsShowHowlingTips() {
        return getAppSP().getBoolean("IsHowling", false);
    }


    public static void setLoginAccount(String account) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LoginAccount", account);
        editor.commit();
    }

    /**
     * Returns an empty string when no account has been saved.
     */
    public static String getLoginAccount() {
        SharedPreferences sp = getAppSP();
        return sp.getString("LoginAccount", "");
    }

    /**
     * Expects a JSON object string with qid and sessionId fields, the form
     * getLoginSucccQidAndSessionId parses; the string is stored as given, without validation.
     */
    public static void setLoginSucccQidAndSessionId(String json) {
        SharedPreferences sp = getLoginSuccessSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOGIND_QID_AND_SESSIONID, json);
        editor.commit();
    }

    /**
     * Unpacks the saved login JSON into a SparseArray with qid at index 0 and sessionId at index
     * 1.
     */
    public static SparseArray<String> getLoginSucccQidAndSessionId() {
        SharedPreferences sp = getLoginSuccessSp();
        String sidAndQid = sp.getString(LOGIND_QID_AND_SESSIONID, "");
        SparseArray<String> stringSparseArray = new SparseArray<>();
        // With nothing stored the array comes back empty, so callers must not assume indices 0 and
        // 1 exist; SparseArray.get returns null for a missing index.
        if (!TextUtils.isEmpty(sidAndQid)) {
            try {
                JSONObject jsonObject = new JSONObject(sidAndQid);
                // optString yields an empty string for a missing field, so an object without qid
                // still fills index 0.
                stringSparseArray.put(0, jsonObject.optString("qid"));
                stringSparseArray.put(1, jsonObject.optString("sessionId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return stringSparseArray;
    }

    public static void logoutClearQidAndSessionId() {
        SharedPreferences sp = getLoginSuccessSp();
        SharedPreferences.Editor editor = sp.edit();
        // clear wipes the whole LOGIN_SUCC file, which holds only the one key this class writes
        // there.
        editor.clear().commit();
    }


    //---------------------------------Pad ------------------------------------------
    public static void saveSelectedPad(String sn) {
        SharedPreferences sp = getPadSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PAD_SELECTED_SN, sn);
        CLog.i("test2", "saveSelectedPad sn = " + sn);
        editor.commit();
    }

    /**
     * Empty string when no pad has been selected.
     */
    public static String getSelectedPad() {
        SharedPreferences sp = getPadSp();
        return sp.getString(PAD_SELECTED_SN, "");
    }

    /**
     * 保存用户设置 通知方式
     */
    public static void saveUserNotificationType(int val) {
        SharedPreferences sp = getUserSetting();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NOTIFICATION_TYPE, val);
        editor.commit();
    }

    /**
     * 获取用户设置 通知方式
     */
    public static int getUserNotificationType() {
        SharedPreferences sp = getUserSetting();
        // 0x7 is returned until a notification type has been saved.
        return sp.getInt(NOTIFICATION_TYPE, 0x7);
    }

    /**
     * 上次弹窗的时间 一天只允许弹三次
     */
    public static Long getLastNotificationShowTime() {
        SharedPreferences sp = getUserSetting();
        return sp.getLong(LAST_NOTIFICATION_SHOW_TIME, LAST_NOTIFICATION_SHOW_TIME_DEFAULT);
    }

    public static void setLastNotificationShowTime(long lastPopupTime){
        SharedPreferences sp = getUserSetting();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LAST_NOTIFICATION_SHOW_TIME, lastPopupTime);
        editor.commit();
    }
    /**
     * 获取今天弹窗次数 一天只允许弹三次
     */
    public static int getTodayNotificationShowTimes() {
        SharedPreferences sp = getUserSetting();
        // Reads 0 until a count is saved; no date is stored with the count, so any per-day reset
        // has to be done by calling setTodayNotificationShowTimes.
        return sp.getInt(NOTIFICATION_SHOW_TIMES, NOTIFICATION_SHOW_TIMES_DEFAULT);
    }

    public static void setTodayNotificationShowTimes(int notificationShowTimes){
        SharedPreferences sp = getUserSetting();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NOTIFICATION_SHOW_TIMES, notificationShowTimes);
        editor.commit();
    }

    public static void saveNewVersion(String newVersion) {
        SharedPreferences sp = getNewVersionSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NEW_VERSION, newVersion);
        editor.commit();
    }

    public static String getNewVersion() {
        SharedPreferences sp = getNewVersionSp();
        return sp.getString(NEW_VERSION, "");
    }
    public static void hasShowGuide(){
        SharedPreferences sp = getNewVersionSp();
        SharedPreferences.Editor editor = sp.edit();
        // Only ever writes true; nothing in this class sets the flag back to false.
        editor.putBoolean("kibot_guide", true);
        editor.commit();
    }
    public static boolean getShowGuide()
    {
        SharedPreferences sp = getNewVersionSp();
        return sp.getBoolean("kibot_guide", false);
    }
    public static void savePreTime(long pretime) {
        SharedPreferences sp = getNewVersionSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PRE_TIME, pretime);
        editor.commit();
    }

    public static Long getPreTime() {
        SharedPreferences sp = getNewVersionSp();
        // Reads 0 when no time has been saved.
        return sp.getLong(PRE_TIME, 0);
    }
    /**
     * Adds sn to the stored red-dot set; adding an sn that is already present leaves the set's
     * contents unchanged.
     */
    public static void setNeedSmallVideoRedPot(String sn){
        CLog.e("Preferences","setNeedSmallVideoRedPot:" + sn);
        SharedPreferences sp = getRedPot();
        SharedPreferences.Editor editor2 = sp.edit();
        // Falls back to a new empty HashSet when nothing is stored yet, so the add always has a
        // set to work on.
        Set<String> stringSet = getNeedRedPot();
        CLog.e("Preferences","------------->:" + stringSet.size());
        stringSet.add(sn);
        CLog.e("Preferences","------------->:" + stringSet.size());
        editor2.putStringSet("NeedSmallVideoRedPot", stringSet);
        // When committing, Editor.clear is applied before any put regardless of call order, so the
        // file ends up holding only the updated NeedSmallVideoRedPot set.
        editor2.clear().commit();
    }

    /**
     * Never returns null, because the new HashSet is the default when the key is absent.
     */
    public static Set<String> getNeedRedPot() {
        SharedPreferences sp = getRedPot();
        Set stringSet = new HashSet<String>();
        return sp.getStringSet("NeedSmallVideoRedPot", stringSet);
    }

    /**
     * Merges the stored red-dot serials with snList and keeps only those that belong to a device
     * in deviceInfoArrayList.
     */
    public static ArrayList<String> getNeedSmallVideoRedPot(ArrayList<DeviceInfo> deviceInfoArrayList,ArrayList<String> snList) {
        Set stringSet2 = new HashSet<String>();
        int i;
        for(i = 0; i < deviceInfoArrayList.size(); i++){
            stringSet2.add(deviceInfoArrayList.get(i).getSn());
        }
        SharedPreferences sp = getRedPot();
        Set stringSet = new HashSet<String>();
        stringSet = sp.getStringSet("NeedSmallVideoRedPot", stringSet);
        ArrayList<String> list = new ArrayList<String>();
        // The stored set and snList are appended without de-duplication, so an sn present in both
        // appears twice in the result.
        list.addAll(stringSet);
        list.addAll(snList);

        // Walks backward so removing index i does not shift entries still to be checked. Example:
        // stored {A, B}, snList [B, C] and devices A and C give a list holding A, B, B, C, both B
        // entries are removed, and A and C remain.
        for(i = list.size() - 1; i >= 0; i--){
            String str = list.get(i);
            if(!stringSet2.contains(str)) {
                list.remove(i);
            }
        }
        return list;
    }
    /**
     * Returns true only if sn was in the stored set; as in setNeedSmallVideoRedPot, clear runs
     * before the put at commit, so the set is rewritten even when nothing was removed.
     */
    public static boolean deleteNeedSmallVideoRedPot(String sn){
        CLog.e("Preferences","deleteNeedSmallVideoRedPot:" + sn);
        SharedPreferences sp = getRedPot();
        Set stringSet = new HashSet<String>();
        stringSet = sp.getStringSet("NeedSmallVideoRedPot", stringSet);
        boolean b = stringSet.remove(sn);
        CLog.e("Preferences","------------->:" + stringSet.size());
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("NeedSmallVideoRedPot", stringSet);
        editor.clear().commit();
        return b;
    }

    /**
     * Read-only check; an absent key falls back to an empty set, which gives false.
     */
    public static boolean needSmallVideoRedPot(String sn){
        SharedPreferences sp = getRedPot();
        Set stringSet = new HashSet<String>();
        boolean b = sp.getStringSet("NeedSmallVideoRedPot", stringSet).contains(sn);
        return b;
    }
    public static void saveSplashPreference(boolean toggle) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SplashPreference", toggle);
        editor.commit();
    }

    public static boolean getSplashPreference() {
        // Reads true until false is saved, unlike most flags in this class.
        return getAppSP().getBoolean("SplashPreference", true);
    }

    public static void saveSplashId(String strId) {
        SharedPreferences sp = getAppSP();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SplashId", strId);
        editor.commit();
    }

    public static String getSplashId() {
        return getAppSP().getString("SplashId", "");
    }

    /**
     * Loads the JSON object from fm_up_tip, sets the sn key and saves the whole string back.
     * Example: stored {"A":true} and saveFmUp("B", false) write {"A":true,"B":false}. If the
     * stored string is not valid JSON, the exception is only logged and nothing is saved.
     */
    public static void saveFmUp(String sn, Boolean needUp) {
        String preJson = getFmMsg();
        JSONObject jo = null;
        try {
            if (TextUtils.isEmpty(preJson)) {
                jo = new JSONObject();
            } else {
                jo = new JSONObject(preJson);
            }
            // JSONObject.put with a null value removes the key, so passing a null needUp deletes
            // the entry for sn.
            jo.put(sn, needUp);
            saveFmMsg(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when nothing is stored, when sn is absent, or when the stored JSON cannot be
     * parsed.
     */
    public static boolean getFmUp(String sn) {
        String preJson = getFmMsg();
        boolean look = false;
        if (!TextUtils.isEmpty(preJson)) {
            try {
                JSONObject jo = new JSONObject(preJson);
                if (jo.has(sn)) {
                    // getBoolean also accepts the strings "true" and "false"; any other value
                    // throws, and the catch leaves look false.
                    look = jo.getBoolean(sn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return look;
    }

    public static void setFmUpgradeTime(long time) {
        SharedPreferences sp = getAppSP();
        // Kept in the main app file rather than in fm_up_tip, and read back with a default of 0.
        sp.edit().putLong(PREFERENCE_FM_UPDATE_TIME, time).commit();
    }

    public static long getFmUpdateTime() {
        SharedPreferences sp = getAppSP();
        return sp.getLong(PREFERENCE_FM_UPDATE_TIME,0);

    }

    /**
     * Same JSON read-modify-write as saveFmUp, using the chatmsg key in chat_tip; the resulting
     * object is also logged.
     */
    public static void saveChatMsgTip(String sn, Boolean needTip) {
        String preJson = getChatMsg();
        JSONObject jo = null;
        try {
            if (TextUtils.isEmpty(preJson)) {
                jo = new JSONObject();
            } else {
                jo = new JSONObject(preJson);
            }
            jo.put(sn, needTip);
            saveChatMsg(jo.toString());
            CLog.e("chatmsg",jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getFmUp over the chat_tip object, returning false whenever the value is
     * missing or unreadable.
     */
    public static boolean getChatMsgTip(String sn) {
        String preJson = getChatMsg();
        boolean look = false;
        if (!TextUtils.isEmpty(preJson)) {
            try {
                JSONObject jo = new JSONObject(preJson);
                if (jo.has(sn)) {
                    look = jo.getBoolean(sn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return look;
    }

    private static String getChatMsg() {
        return getChatTipSp().getString("chatmsg", "");
    }

    private static void saveChatMsg(String msg) {
        SharedPreferences sp = getChatTipSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("chatmsg", msg);
        editor.commit();
    }

    /**
     * Same scheme as saveFmUp, stored under the videoSwitch key in video_switch.
     */
    public static void saveVideoSwitchState(String sn, Boolean openSwitch) {
        String preJson = getVideoSwitch();
        JSONObject jo = null;
        try {
            if (TextUtils.isEmpty(preJson)) {
                jo = new JSONObject();
            } else {
                jo = new JSONObject(preJson);
            }
            jo.put(sn, openSwitch);
            saveVideoSwitch(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static boolean getVideoSwitchState(String sn) {
        String preJson = getVideoSwitch();
        // Starts at true, so a device with no saved state, or a store that cannot be parsed,
        // counts as switched on, the opposite of the FM and chat lookups.
        boolean openSwitch = true;
        if (!TextUtils.isEmpty(preJson)) {
            try {
                JSONObject jo = new JSONObject(preJson);
                if (jo.has(sn)) {
                    openSwitch = jo.getBoolean(sn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return openSwitch;
    }

    private static String getVideoSwitch() {
        return getVideoSwitchSp().getString("videoSwitch", "");
    }

    private static void saveVideoSwitch(String videoSwitch) {
        SharedPreferences sp = getVideoSwitchSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("videoSwitch", videoSwitch);
        editor.commit();
    }

    /**
     * Shared by saveFmUp and getFmUp; an empty string means no object has been saved yet.
     */
    private static String getFmMsg() {
        return getFMTipSp().getString("fmUp", "");
    }

    private static void saveFmMsg(String msg) {
        SharedPreferences sp = getFMTipSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("fmUp", msg);
        editor.commit();
    }

    public static boolean getProfileLead() {
        return getProfileTipSp().getBoolean("profileLead", false);
    }

    public static void setProfileLead(boolean hasShow) {
        SharedPreferences sp = getProfileTipSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("profileLead", hasShow);
        editor.commit();
    }
    public static int getKeyBoardHeight() {

        // 0 means no height has been saved.
        return getKeyBoardHeightSp().getInt(KEYBORAD_HEIGHT,0);
    }
    public static void setKeyboradHeight(int height) {
        SharedPreferences sp = getKeyBoardHeightSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEYBORAD_HEIGHT, height);
        editor.commit();
    }

    /**
     * The serial number itself is the key, so each device gets its own entry in cloud_space and a
     * later save overwrites it.
     */
    public static void setSpace(String sn,String spaceSize) {
        SharedPreferences sp = getCloudSpace();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sn, spaceSize);
        editor.commit();
    }

    /**
     * Returns an empty string when no size has been saved for sn.
     */
    public static String getSpace(String sn) {
        SharedPreferences sp = getCloudSpace();
        return sp.getString(sn, "");
    }
    /**
     * Same per-serial keying as setSpace, in the fm_systemcode file.
     */
    public static void setFMSystemCode(String sn,String systemCode){
        SharedPreferences sp = getFmSytemCodeSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sn, systemCode);
        editor.commit();
    }
    public static String getFmSystemCode(String sn){
        SharedPreferences sp = getFmSytemCodeSp();
        return sp.getString(sn, "");
    }
}

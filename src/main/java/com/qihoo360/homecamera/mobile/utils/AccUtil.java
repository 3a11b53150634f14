/*
 * Keeps the signed-in account's details for the app as a single shared instance, caching values in
 * memory that it reads from and writes to a UserWrapper store. Most getters load lazily: while the
 * cached field is empty they read it from userWrapper.getUser() and keep it. Setters ignore empty
 * input, write to the store first and update the cache only when the store reports success. Login
 * state comes from the array returned by Preferences.getLoginSucccQidAndSessionId(), where index 0
 * holds the qid and index 1 the session id. removeUserToken blanks the stored session and stream
 * credentials, clears the "ACC_INFO" preferences and drops the instance, so the next getInstance
 * starts with empty caches.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.db.UserWrapper;
import com.qihoo360.homecamera.mobile.entity.CamUserInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import java.util.HashMap;

/**
 * 帐号信息管理
 */

public class AccUtil {
    /**
     * Created by getInstance on first use and set to null by removeUserToken, which makes the next
     * getInstance build a new object with empty caches.
     */
    private static AccUtil sInstance;
    private String qid;
    private String account;
    private String sessionId;
    /**
     * Holds the verify, publicFirstTime and publicFirstMove flags; it is opened when the object is
     * built, so Utils.getContext() must be ready before the first getInstance call.
     */
    private SharedPreferences mSP = Utils.getContext().getSharedPreferences("ACC_INFO", Context.MODE_PRIVATE);
    private UserWrapper userWrapper;
    private String steamId;
    private String steamPwd;
    private String mUsername;
    private String mNickname;
    private String mLoginEmail; //这个是登录邮箱
    private String pushKey;
    private String qValue;
    private String tValue;
    private String mAvatorUrl;

    private AccUtil() {
        userWrapper = UserWrapper.getInstance(Utils.getContext());
    }

    public static AccUtil getInstance() {
        if (null == sInstance) {
            sInstance = new AccUtil();
        }
        return sInstance;
    }

    /**
     * qid is cleared before the write and set again only after the write succeeds and the
     * transaction is marked successful, so any exception leaves qid null. Exceptions are printed,
     * not rethrown, and endTransaction always runs once the transaction has begun. If no writable
     * database is returned, nothing changes.
     */
    public synchronized void setUserToken(final UserTokenInfo userTokenInfo) {
        SQLiteDatabase sqLiteDatabase = GlobalManager.getInstance().config().db.getWritableDatabase();
        if (sqLiteDatabase != null) {
            try {
                qid = null;
                sqLiteDatabase.beginTransaction();
                userWrapper.write(sqLiteDatabase, userTokenInfo, null);
                sqLiteDatabase.setTransactionSuccessful();
                qid = userTokenInfo.qid;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
    }


    /**
     * An empty session id or push key deletes every stored user record; otherwise all three values
     * go to the store. Cached fields on this object are left as they are.
     */
    public void setSessionIdAndPushKeyAndPwd(String sessiondId, String pushkey, String pwd, String ID) {
        UserWrapper userWrapper = UserWrapper.getInstance(Utils.getContext());
        if (TextUtils.isEmpty(sessiondId) || TextUtils.isEmpty(pushkey)) {
            CLog.d("session is null or pushkey is null  ");
            userWrapper.deleteAll();
        } else {
            userWrapper.setPushKey(pushkey);
            userWrapper.setSessionId(sessiondId);
            userWrapper.setStreamPwdAndId(pwd, ID);
        }
    }

    /**
     * Always re-reads the store, so the cached pushKey is refreshed on every call.
     */
    public String getPushKey() {
        pushKey = userWrapper.getPushKey();
        return pushKey;
    }

    public String getSteamID() {
        if (TextUtils.isEmpty(steamId)) {
            steamId = userWrapper.getStID();
        }
        return steamId;
    }

    public String getSteamPWD() {
        if (TextUtils.isEmpty(steamPwd)) {
            steamPwd = userWrapper.getStPWD();
        }
        return steamPwd;
    }

    public String getAccount() {
        if (TextUtils.isEmpty(account)) {
            account = userWrapper.getUser().u;
        }
        return account;

    }

    /**
     * A non-empty preferences array overrides the qid kept by setUserToken; when the array is
     * empty, that field is returned as it is.
     */
    public String getQID() {
        SparseArray<String> mQidAndSessionId = Preferences.getLoginSucccQidAndSessionId();
        if (mQidAndSessionId.size() > 0) {
            qid = mQidAndSessionId.get(0);
        }
        return qid;
    }

    public String getUserName() {
        if (TextUtils.isEmpty(mUsername)) {
            mUsername = userWrapper.getUser().mUsername;
        }
        return mUsername;
    }

    public String getEmail() {
        if (TextUtils.isEmpty(mLoginEmail)) {
            mLoginEmail = userWrapper.getUser().mLoginEmail;
        }
        return mLoginEmail;
    }

    public String getNickName() {
        return userWrapper.getUser().mNickname;
    }

    //显示的时候，优先显示昵称，其次是账号，手机号，用户名
    public String getNickNamePhoneUsername() {
        String name = userWrapper.getUser().mNickname;
        if (TextUtils.isEmpty(name)) {
            name = userWrapper.getUser().u;
        }
        if (TextUtils.isEmpty(name)) {
            name = userWrapper.getUser().mSecPhoneNumber;
        }
        if (TextUtils.isEmpty(name)) {
            name = userWrapper.getUser().mUsername;
        }
        return name;
    }

    /**
     * The nickname is cached only when it is non-empty, but the email cache is always replaced,
     * even with an empty value.
     */
    public void setUserInfo(UserTokenInfo userTokenInfo) {
        if (userTokenInfo != null) {
            userWrapper.updateUserInfoItemNew(userTokenInfo);
            if (!TextUtils.isEmpty(userTokenInfo.mNickname)) {
                mNickname = userTokenInfo.mNickname;
            }
            mLoginEmail = userTokenInfo.mLoginEmail;

        }
    }

    public void setNickName(String name) {
        if (!TextUtils.isEmpty(name)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("nick_name", name);
            if (userWrapper.updateUserInfoItem(map)) {
                mNickname = name;
            }
        }
    }

    /**
     * Nothing is cached here because getSecPhoneNumber always reads the store.
     */
    public void setPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("sec_phone_num", phoneNumber);
            userWrapper.updateUserInfoItem(map);
        }
    }

    public void setEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("login_email", email);
            if (userWrapper.updateUserInfoItem(map)) {
                mLoginEmail = email;
            }
        }
    }

    public void setSecEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("sec_email", email);
            userWrapper.updateUserInfoItem(map);
        }
    }

    /**
     * Blanking mAvatorUrl makes the next getAvatorUrl re-read the store, even if this update
     * fails.
     */
    public void setAvatorUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mAvatorUrl = "";
            HashMap<String, String> map = new HashMap<>();
            map.put("avator_url", url);
            userWrapper.updateUserInfoItem(map);
        }
    }

    /**
     * The flag is stored as the text "1" or "0".
     */
    public void setAvatorUrlFlag(boolean flag) {
        String value = flag ? "1" : "0";
        HashMap<String, String> map = new HashMap<>();
        map.put("avator_flag", value);
        userWrapper.updateUserInfoItem(map);


    }

    public void setQ(String q) {
        if (!TextUtils.isEmpty(q)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("q", q);
            if (userWrapper.updateUserInfoItem(map)) {
                qValue = q;
            }
        }
    }

    public String getQ() {
        if (TextUtils.isEmpty(qValue)) {
            qValue = userWrapper.getUser().q;
        }
        return qValue;
    }

    public void setT(String t) {
        if (!TextUtils.isEmpty(t)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("t", t);
            if (userWrapper.updateUserInfoItem(map)) {
                tValue = t;
            }
        }
    }

    public String getT() {
        if (TextUtils.isEmpty(tValue)) {
            tValue = userWrapper.getUser().t;
        }
        return tValue;
    }


    public String getAvatorUrl() {
        if (TextUtils.isEmpty(mAvatorUrl)) {
            mAvatorUrl = userWrapper.getUser().mAvatorUrl;
        }
        return mAvatorUrl;
    }

    public String getSecPhoneNumber() {
        return userWrapper.getUser().mSecPhoneNumber;
    }

    public boolean isBoundToPhone() {
        return !TextUtils.isEmpty(getSecPhoneNumber());
    }

    /**
     * 获取带有星号隐藏的安全邮箱
     *
     * @return
     */
    public String getSecEmail() {
        String emailName = getEmail();
        if (!TextUtils.isEmpty(emailName)) {
            int atPos = emailName.indexOf('@');
            if (atPos > 0) {
                String ess = emailName.substring(atPos);
                if (atPos < 4) {
                    return emailName.substring(0, atPos) + "***" + ess;
                } else {
                    return emailName.substring(0, 3) + "***" + ess;
                }
            }
        }
        return null;
    }

    public CamUserInfo getUserToken() {
        final CamUserInfo camUserInfo = userWrapper.getUser();

        return camUserInfo;
    }

    /**
     * Only the session id and stream credentials are blanked in the store; the other user fields
     * stay. Clearing mSP also resets the verify flag and both first-time flags to their defaults.
     * The commit is synchronous.
     */
    public void removeUserToken() {
        account = null;
        //清空sessionid
        UserWrapper.getInstance(Utils.getContext()).setSessionId("");
        //清空stream账号密码
        UserWrapper.getInstance(Utils.getContext()).setStreamPwdAndId("", "");
        qid = null;
        mUsername = null;
        mNickname = null;
        mLoginEmail = null;
        pushKey = null;
        qValue = null;
        tValue = null;
        mAvatorUrl = null;
        sessionId = null;
        mSP.edit().clear().commit();
        sInstance = null;
    }

    /**
     * Falls back to the stored session id only while the cached one is empty and the store has a
     * non-empty value.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId) && userWrapper.getUser() != null && !TextUtils.isEmpty(userWrapper.getUser().sessionId)) {
            sessionId = userWrapper.getUser().sessionId;
        }
        return sessionId;
    }

    /**
     * Returns "" when the preferences array is empty, and whatever index 1 holds otherwise.
     */
    public String getLoginSuccessSessionId() {
        SparseArray<String> mQidAndSessionId = Preferences.getLoginSucccQidAndSessionId();
        String sessionId = "";
        if (mQidAndSessionId.size() > 0) {
            sessionId = mQidAndSessionId.get(1);
        }
        return sessionId;
    }

    public void setPushKey(String pushKey) {
        if (!TextUtils.isEmpty(pushKey)) {
            if (userWrapper.setPushKey(pushKey)) {
                this.pushKey = pushKey;
            }
        }
    }

    public void setSessionId(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            if (userWrapper.setSessionId(sessionId)) {
                this.sessionId = sessionId;
            }
        }
    }

    public boolean getVerify() {
        return mSP.getBoolean("verify", false);
    }

    /**
     * Written synchronously with commit. A true value also calls killNotify.
     */
    public void setVerify(boolean has) {
        mSP.edit().putBoolean("verify", has).commit();
        if (has) {
            killNotify();
        }
    }

    private void killNotify() {
    }

    /**
     * One-way flag: getIsPublicFirstTime reports true until this has been called once.
     */
    public void saveIsPublicFirstTime() {
        mSP.edit().putBoolean("publicFirstTime", false).commit();
    }

    public boolean getIsPublicFirstTime() {
        return mSP.getBoolean("publicFirstTime", true);
    }

    /**
     * Same one-way pattern as the first-time flag, under the key publicFirstMove.
     */
    public void saveIsPublicFirstMove() {
        mSP.edit().putBoolean("publicFirstMove", false).commit();
    }

    public boolean getIsPublicFirstMove() {
        return mSP.getBoolean("publicFirstMove", true);
    }

    public String getShowName() {
        if (!TextUtils.isEmpty(getNickName())) {
            // 如果已经设置过昵称，直接显示昵称
            return getNickName();
        } else if (!TextUtils.isEmpty(getSecPhoneNumber())) {
            // 如果昵称没有设置过，而且绑定了手机号，显示手机号,手机号需要加密处理
            String phoneNumber = getSecPhoneNumber();
            // Each digit with at least three digits before it and three after it becomes '*'. For
            // example, "13812345678" has positions 3 to 7 masked and gives "138*****678". The
            // lookarounds test the original string, so the masking does not affect later matches.
            return phoneNumber.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
        } else if (!TextUtils.isEmpty(getEmail())) {
            // 显示邮箱
            String e = getEmail();
            // Unlike getSecEmail, an address without '@' is shown as it is, and '@' at position 0
            // gives "***" followed by the rest.
            int atPos = e.indexOf('@');
            if (atPos < 0) {
                return e;
            }
            String ess = e.substring(atPos);
            if (atPos < 4) {
                return e.substring(0, atPos) + "***" + ess;
            } else {
                return e.substring(0, 3) + "***" + ess;
            }
        } else if (!TextUtils.isEmpty(getUserName())) {
            return getUserName();
        } else {
            return Utils.getString(R.string.user_name_prompt);
        }
    }

    /**
     * Both the qid and the session id in preferences must be non-empty. There is no fallback to
     * the cached fields.
     */
    public boolean isLogin() {
        SparseArray<String> mQidAndSessionId = Preferences.getLoginSucccQidAndSessionId();
        return !TextUtils.isEmpty(mQidAndSessionId.get(0)) && !TextUtils.isEmpty(mQidAndSessionId.get(1));
    }


}

/*
 * Keeps the signed-in user in a single row of the user table, using the app's shared database
 * helper from GlobalManager. write empties the table and inserts a fresh row from the account
 * token. The setters then patch columns of that row and the getters read it back. The setters and
 * getters use no row filter, so they act on whatever row is stored. With an empty table, updates
 * return false and reads return null or a blank user. Only updateSteamInfo limits its update to
 * one qid.
 */
package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.homecamera.mobile.entity.CamUserInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.provider.UserContentData;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.Map;

/**
 * The signed-in user's row in the user table: account data, session, push key and the stream
 * (video call) login. One user is kept at a time.
 */
public class UserWrapper {

    private static UserWrapper sInstance;

    private UserWrapper() {
    }

    /**
     * context is not used. The one instance is created lazily under the class lock and shared by
     * every caller.
     */
    public static synchronized UserWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserWrapper();
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return GlobalManager.getInstance().config().db.getWritableDatabase();
    }

    /**
     * Replaces the stored user with the account in userTokenInfo.
     */
    public void write(SQLiteDatabase db, UserTokenInfo userTokenInfo, String avatorLocal) {
        // Builds the row from the account fields first, then adds the local avatar path, which
        // toValues does not cover.
        ContentValues values = toValues(userTokenInfo);
        values.put(UserContentData.COL_AVATOR_local, avatorLocal);
        // Deleting every row before the insert keeps the table at one user, so the unfiltered
        // updates and first-row reads below always mean this user. This runs on the db passed in,
        // not on db().
        db.delete(UserContentData.TABLE_NAME, null, null);
        db.insert(UserContentData.TABLE_NAME, null, values);
    }

    /**
     * Null fields of info are put as nulls too; updateUserInfoItemNew strips them, while write
     * stores them as NULL columns.
     */
    private ContentValues toValues(UserTokenInfo info) {
        ContentValues values = new ContentValues();
        values.put(UserContentData.COL_QID, info.qid);
        values.put(UserContentData.COL_Q, info.q);
        values.put(UserContentData.COL_T, info.t);
        values.put(UserContentData.COL_U, info.u);
        values.put(UserContentData.COL_NICK_NAME, info.mNickname);
        values.put(UserContentData.COL_USER_NAME, info.mUsername);
        values.put(UserContentData.COL_LOGIN_EMAIL, info.mLoginEmail);
        values.put(UserContentData.COL_PHONE_NUMBER, info.mSecPhoneNumber);
        values.put(UserContentData.COL_AVATOR_URL, info.mAvatorUrl);
        return values;
    }

    public void deleteAll() {
        db().delete(UserContentData.TABLE_NAME, null, null);
    }

    /**
     * There is no where clause, so every stored row is updated. The result is true only when at
     * least one row changed, so it is false when no user has been written yet.
     */
    private boolean update(ContentValues values) {
        return db().update(UserContentData.TABLE_NAME, values, null, null) > 0;
    }

    public boolean setPushKey(String pushKey) {
        ContentValues values = new ContentValues();
        values.put(UserContentData.COL_PUSH_KEY, pushKey);
        return update(values);
    }

    public boolean setSessionId(String sessionId) {
        ContentValues values = new ContentValues();
        values.put(UserContentData.COL_SESSION_ID, sessionId);
        return update(values);
    }

    /**
     * Both stream columns go in one update, so they are never stored half-changed.
     */
    public boolean setStreamPwdAndId(String pwd, String id) {
        ContentValues values = new ContentValues();
        values.put(LocalDB.COL_STREAM_PWD, pwd);
        values.put(LocalDB.COL_STREAM_ID, id);
        return update(values);
    }

    /**
     * Unlike the other setters, this one is limited to the row whose qid matches, so it does
     * nothing when a different user is stored. The change count is not reported.
     */
    public void updateSteamInfo(SQLiteDatabase db, String qid, String streamId, String streamPwd, String token) {
        ContentValues values = new ContentValues();
        values.put(LocalDB.COL_STREAM_ID, streamId);
        values.put(LocalDB.COL_STREAM_PWD, streamPwd);
        values.put(LocalDB.COL_TOKEN, token);
        db.update(UserContentData.TABLE_NAME, values, UserContentData.COL_QID + "=?", new String[]{qid});
    }

    /**
     * Sets the given columns (column name to value) on the stored user; true when a row changed.
     */
    public boolean updateUserInfoItem(Map<String, String> items) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> item : items.entrySet()) {
            // Keys are used directly as column names, e.g. {COL_NICK_NAME: "Tom"} sets only the
            // nickname column.
            values.put(item.getKey(), item.getValue());
        }
        return update(values);
    }

    /**
     * Sets the account fields that info carries (the null ones stay as stored).
     */
    public boolean updateUserInfoItemNew(UserTokenInfo info) {
        ContentValues values = toValues(info);
        // The loop walks a copy of the keys because entries are removed from values during the
        // loop.
        for (String key : new java.util.ArrayList<>(values.keySet())) {
            if (values.get(key) == null) {
                values.remove(key);
            }
        }
        // When every field of info is null, nothing is left to set, so it returns false without
        // touching the database.
        return values.size() > 0 && update(values);
    }

    /**
     * Reads the column from the first row only. It returns null both when no user is stored and
     * when the column holds NULL.
     */
    private String getColumn(String column) {
        Cursor c = db().query(UserContentData.TABLE_NAME, new String[]{column}, null, null, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            Utils.close(c);
        }
    }

    public String getPushKey() {
        return getColumn(UserContentData.COL_PUSH_KEY);
    }

    public String getStID() {
        return getColumn(LocalDB.COL_STREAM_ID);
    }

    public String getStPWD() {
        return getColumn(LocalDB.COL_STREAM_PWD);
    }

    /**
     * The stored user; an empty CamUserInfo when none is stored.
     */
    public CamUserInfo getUser() {
        // The object is created before the query, so an empty table yields a blank CamUserInfo
        // rather than null.
        CamUserInfo user = new CamUserInfo();
        Cursor c = db().query(UserContentData.TABLE_NAME, null, null, null, null, null, null);
        try {
            // Only the first row is read; write keeps the table to one.
            if (c.moveToFirst()) {
                user.qid = c.getString(c.getColumnIndex(UserContentData.COL_QID));
                user.q = c.getString(c.getColumnIndex(UserContentData.COL_Q));
                user.t = c.getString(c.getColumnIndex(UserContentData.COL_T));
                user.u = c.getString(c.getColumnIndex(UserContentData.COL_U));
                user.mNickname = c.getString(c.getColumnIndex(UserContentData.COL_NICK_NAME));
                user.mUsername = c.getString(c.getColumnIndex(UserContentData.COL_USER_NAME));
                user.mLoginEmail = c.getString(c.getColumnIndex(UserContentData.COL_LOGIN_EMAIL));
                user.mSecPhoneNumber = c.getString(c.getColumnIndex(UserContentData.COL_PHONE_NUMBER));
                user.mAvatorUrl = c.getString(c.getColumnIndex(UserContentData.COL_AVATOR_URL));
                user.sessionId = c.getString(c.getColumnIndex(UserContentData.COL_SESSION_ID));
                user.pushKey = c.getString(c.getColumnIndex(UserContentData.COL_PUSH_KEY));
                user.streamId = c.getString(c.getColumnIndex(LocalDB.COL_STREAM_ID));
                user.streamPwd = c.getString(c.getColumnIndex(LocalDB.COL_STREAM_PWD));
                user.token = c.getString(c.getColumnIndex(LocalDB.COL_TOKEN));
            }
        } finally {
            Utils.close(c);
        }
        return user;
    }
}

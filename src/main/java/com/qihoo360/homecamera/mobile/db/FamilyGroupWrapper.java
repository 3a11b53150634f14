/*
 * Stores and reads the story machines' family group chat messages in one SQLite table, told apart
 * by sn, through a lazily created singleton. Each call fetches the writable database from
 * GlobalManager's config. insertChatMsg writes every entity field, and updateChatInfo changes
 * chosen columns of the message matched by sn and uniqueId. getChatListBySn reads pages newest
 * first and reverses them, msgIsExist checks for a msgId, and cleanData deletes a machine's rows.
 * The table must already exist, created from CREATE_TABLE by LocalDB.onCreate.
 */
package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The story machines' family group messages kept on the phone, one table for all machines (by sn).
 * The column names are the field names of FamilyMessageEntity, so updateChatInfo takes them as keys.
 */
public class FamilyGroupWrapper {

    public static final String TABLE_NAME = "family_group_msg";
    /** Messages per page of getChatListBySn. */
    public static final int PAGE_SIZE = 20;

    /**
     * The order here fixes the cursor indexes that read() uses: index 0 is sn and index 14 is
     * sendTime. Adding or reordering a column means changing read() to match.
     */
    private static final String[] COLUMNS = {"sn", "uniqueId", "msgId", "owner", "msgType", "msgState", "hadRead",
            "isPlaying", "content", "cachePath", "msgSize", "packageId", "avatarUrl", "relation", "sendTime"};

    private static FamilyGroupWrapper sInstance;

    /**
     * Synchronized so that two threads arriving first at the same moment cannot create two
     * instances.
     */
    public static synchronized FamilyGroupWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FamilyGroupWrapper();
        }
        return sInstance;
    }

    private FamilyGroupWrapper() {
    }

    /** The table, created by LocalDB.onCreate. */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sn TEXT, uniqueId TEXT, msgId TEXT, owner INTEGER, msgType INTEGER, msgState INTEGER, "
            + "hadRead INTEGER, isPlaying INTEGER, content TEXT, cachePath TEXT, msgSize INTEGER, "
            + "packageId TEXT, avatarUrl TEXT, relation TEXT, sendTime INTEGER)";

    /**
     * The database is fetched on every call rather than held, so it always follows whatever
     * database config() holds at that moment.
     */
    private SQLiteDatabase db() {
        return GlobalManager.getInstance().config().db.getWritableDatabase();
    }

    public long insertChatMsg(FamilyMessageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("sn", entity.getSn());
        values.put("uniqueId", entity.getUniqueId());
        values.put("msgId", entity.getMsgId());
        values.put("owner", entity.getOwner());
        values.put("msgType", entity.getMsgType());
        values.put("msgState", entity.getMsgState());
        values.put("hadRead", entity.getHadRead());
        values.put("isPlaying", entity.getIsPlaying());
        values.put("content", entity.getContent());
        values.put("cachePath", entity.getCachePath());
        values.put("msgSize", entity.getMsgSize());
        values.put("packageId", entity.getPackageId());
        values.put("avatarUrl", entity.getAvatarUrl());
        values.put("relation", entity.getRelation());
        values.put("sendTime", entity.getSendTime());
        // insert returns the new row id, or -1 when SQLite rejects the row.
        return db().insert(TABLE_NAME, null, values);
    }

    /**
     * Sets the given columns (String, Integer or Long values) of the message uniqueId of sn.
     */
    public int updateChatInfo(String sn, String uniqueId, Map<String, Object> param) {
        ContentValues values = new ContentValues();
        // Each value keeps its type where it can: Integer and Long stay numeric and null becomes
        // SQL NULL. Anything else, Boolean or Double included, is stored as its toString text. A
        // key that is not a column name makes the update fail with an SQL error.
        for (Map.Entry<String, Object> e : param.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                values.putNull(e.getKey());
            } else if (v instanceof Integer) {
                values.put(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                values.put(e.getKey(), (Long) v);
            } else {
                values.put(e.getKey(), v.toString());
            }
        }
        // Returns the number of rows changed, which is 0 when no message of sn has this uniqueId.
        return db().update(TABLE_NAME, values, "sn=? AND uniqueId=?", new String[]{sn, uniqueId});
    }

    /**
     * One page of sn's messages, oldest first: the PAGE_SIZE messages that come before the newest
     * start ones. Null when the database can't be read.
     */
    public ArrayList<FamilyMessageEntity> getChatListBySn(String sn, int start) {
        Cursor c = null;
        try {
            // The limit "start,PAGE_SIZE" skips the newest start rows: with start 20 it returns
            // rows 21 to 40, counted from the newest. A null sn is queried as the empty string, so
            // it matches only rows stored with an empty sn.
            c = db().query(TABLE_NAME, COLUMNS, "sn=?", new String[]{sn == null ? "" : sn}, null, null,
                    "_id DESC", start + "," + PAGE_SIZE);
            ArrayList<FamilyMessageEntity> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(read(c));
            }
            // Reversing turns the newest-first page into oldest first, so the page's newest
            // message ends up last.
            Collections.reverse(list);
            return list;
        } catch (Exception e) {
            CLog.e("FamilyGroupWrapper", "getChatListBySn: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Whether the push msgId of sn is stored already. */
    public boolean msgIsExist(String sn, String msgId) {
        // A limit of 1 is enough because only existence matters. A null sn or msgId here is bound
        // as an argument, which makes the query throw rather than return false.
        Cursor c = db().query(TABLE_NAME, new String[]{"_id"}, "sn=? AND msgId=?", new String[]{sn, msgId},
                null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Forgets sn's messages (the machine was unbound). */
    public void cleanData(String sn) {
        // Deletes every row of sn at once. Rows of other machines are untouched.
        db().delete(TABLE_NAME, "sn=?", new String[]{sn});
    }

    /**
     * Reads by position, so the cursor must come from a query that uses the COLUMNS projection in
     * its exact order.
     */
    private static FamilyMessageEntity read(Cursor c) {
        FamilyMessageEntity e = new FamilyMessageEntity();
        e.setSn(c.getString(0));
        e.setUniqueId(c.getString(1));
        e.setMsgId(c.getString(2));
        e.setOwner(c.getInt(3));
        e.setMsgType(c.getInt(4));
        e.setMsgState(c.getInt(5));
        e.setHadRead(c.getInt(6));
        e.setIsPlaying(c.getInt(7));
        e.setContent(c.getString(8));
        e.setCachePath(c.getString(9));
        e.setMsgSize(c.getInt(10));
        e.setPackageId(c.getString(11));
        e.setAvatarUrl(c.getString(12));
        e.setRelation(c.getString(13));
        e.setSendTime(c.getLong(14));
        return e;
    }
}

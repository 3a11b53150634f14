/*
 * Caches the user's device list in SQLite, one row per sn, holding the device as Gson JSON
 * together with its place in the server's list. saveAll replaces the whole table in one
 * transaction, savePad updates or appends a single device, and the getters parse the JSON back.
 * The two writers synchronize on the singleton, so a saveAll and a savePad never interleave.
 */
package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the signed-in user's devices (the last device list from the server), so the
 * screens can show the selected device before the server answers.
 */
public class PadInfoWrapper {

    public static final String TABLE_NAME = "pad_info";
    public static final String COL_SN = "sn";
    public static final String COL_POSITION = "position";
    public static final String COL_JSON = "json";

    /**
     * sn is the primary key, so a duplicate sn in saveAll's list fails to insert. insert returns
     * -1 instead of throwing, and the first device with that sn is kept.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_SN + " TEXT PRIMARY KEY, " + COL_POSITION + " INTEGER, " + COL_JSON + " TEXT)";

    private static PadInfoWrapper sInstance;
    private final Gson mGson = new Gson();

    private PadInfoWrapper() {
    }

    public static synchronized PadInfoWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new PadInfoWrapper();
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return GlobalManager.getInstance().config().db.getWritableDatabase();
    }

    /** The stored device with this sn; null for an empty or unknown sn. */
    public DeviceInfo getPadBySn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return null;
        }
        Cursor c = db().query(TABLE_NAME, new String[]{COL_JSON}, COL_SN + "=?", new String[]{sn}, null, null, null);
        try {
            return c.moveToFirst() ? mGson.fromJson(c.getString(0), DeviceInfo.class) : null;
        } finally {
            Utils.close(c);
        }
    }

    /** All stored devices in the server's order. */
    public ArrayList<DeviceInfo> getAllPad() {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        // Ordered by position, which saveAll sets to each device's index in the list it was given.
        Cursor c = db().query(TABLE_NAME, new String[]{COL_JSON}, null, null, null, null, COL_POSITION);
        try {
            while (c.moveToNext()) {
                list.add(mGson.fromJson(c.getString(0), DeviceInfo.class));
            }
        } finally {
            Utils.close(c);
        }
        return list;
    }

    /** Replaces the stored devices with the list. */
    public synchronized void saveAll(List<DeviceInfo> devices) {
        SQLiteDatabase db = db();
        // The delete and the inserts commit together. A failure before setTransactionSuccessful
        // rolls back to the old list.
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, null, null);
            // For a list of devices A, B and C, the positions stored are 0, 1 and 2.
            for (int i = 0; i < devices.size(); i++) {
                db.insert(TABLE_NAME, null, values(devices.get(i), i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates one device in place (a new one goes last). */
    public synchronized void savePad(DeviceInfo device) {
        SQLiteDatabase db = db();
        ContentValues values = values(device, 0);
        // Position is dropped so that updating a stored device keeps its place in the list.
        values.remove(COL_POSITION);
        // A result of 0 means this sn is not stored yet. The device is then inserted at a position
        // equal to the current count, so with 3 stored devices it gets position 3, after the last.
        if (db.update(TABLE_NAME, values, COL_SN + "=?", new String[]{device.sn}) == 0) {
            values.put(COL_POSITION, getAllPad().size());
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Empties the table, after which getAllPad returns an empty list and getPadBySn returns null.
     */
    public void deleteAll() {
        db().delete(TABLE_NAME, null, null);
    }

    /**
     * sn is stored in its own column beside the JSON, so that queries match it without parsing the
     * JSON.
     */
    private ContentValues values(DeviceInfo device, int position) {
        ContentValues values = new ContentValues();
        values.put(COL_SN, device.sn);
        values.put(COL_POSITION, position);
        values.put(COL_JSON, mGson.toJson(device));
        return values;
    }
}

/*
 * Caches one album list per device serial in the video_cache table, stored as the Gson JSON of
 * ImageInfoListEntity.Data. saveVideoCache writes or overwrites the row, and getVideoCache reads
 * it back.
 */
package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo360.homecamera.mobile.entity.ImageInfoListEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;

/**
 * The last album list seen per device (table video_cache: sn, the list as JSON), shown at once
 * while the album reloads.
 */
public class VideoCacheWrapper {

    public static final String TABLE_NAME = "video_cache";
    public static final String COL_SN = "sn";
    public static final String COL_DATA = "data";

    /**
     * sn is the primary key, so each device has at most one cached list.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_SN + " TEXT PRIMARY KEY, " + COL_DATA + " TEXT)";

    private static VideoCacheWrapper sInstance;

    private VideoCacheWrapper() {
    }

    public static synchronized VideoCacheWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCacheWrapper();
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return GlobalManager.getInstance().config().db.getWritableDatabase();
    }

    /**
     * The cached list of the device, null when none is stored.
     */
    public ImageInfoListEntity.Data getVideoCache(String sn) {
        // A null serial has no row, so it returns null without querying.
        if (sn == null) {
            return null;
        }
        Cursor cursor = db().query(TABLE_NAME, new String[]{COL_DATA}, COL_SN + " = ?", new String[]{sn}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new Gson().fromJson(cursor.getString(0), ImageInfoListEntity.Data.class);
            }
        } catch (JsonSyntaxException e) {
            CLog.e(e);
        } finally {
            // The cursor is closed on every path, including the early return of the parsed list.
            cursor.close();
        }
        return null;
    }

    /**
     * Replaces the device's cached list.
     */
    public void saveVideoCache(String sn, ImageInfoListEntity.Data data) {
        if (sn == null || data == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_SN, sn);
        values.put(COL_DATA, new Gson().toJson(data));
        // CONFLICT_REPLACE removes the device's old row and inserts the new one.
        db().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

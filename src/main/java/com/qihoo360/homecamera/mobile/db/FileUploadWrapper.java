package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded stories uploaded from this phone, per device: the upload token and how its last
 * upload went (0 saved, -1 failed).
 */
public class FileUploadWrapper {

    public static final String TABLE_NAME = "story_upload";
    /** Kind of upload: a recorded story. */
    public static final int TYPE_STORY = 1;

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, story_id TEXT, type INTEGER, "
            + "state INTEGER, token TEXT, time INTEGER)";

    private static FileUploadWrapper sInstance;

    public static synchronized FileUploadWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FileUploadWrapper();
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return GlobalManager.getInstance().config().db.getWritableDatabase();
    }

    /**
     * Keeps the token of the story recorded for device sn with the upload's state; a story
     * recorded again replaces its earlier row.
     */
    public void setUserToken(UploadToken token, int state, String sn) {
        String storyId = token.storyId == null ? "" : token.storyId;
        ContentValues values = new ContentValues();
        values.put("sn", sn);
        values.put("story_id", storyId);
        values.put("type", TYPE_STORY);
        values.put("state", state);
        values.put("token", token.toJson());
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = db();
        db.delete(TABLE_NAME, "sn=? AND story_id=? AND type=?", new String[]{sn, storyId, String.valueOf(TYPE_STORY)});
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * The tokens of the uploads of this kind (TYPE_STORY) kept for device sn, newest first.
     */
    public List<UploadToken> getPublicTokeList(String sn, int type) {
        List<UploadToken> list = new ArrayList<>();
        if (sn == null) {
            return list;
        }
        Cursor c = db().query(TABLE_NAME, new String[]{"token"}, "sn=? AND type=?",
                new String[]{sn, String.valueOf(type)}, null, null, "time DESC");
        try {
            Gson gson = new Gson();
            while (c.moveToNext()) {
                list.add(gson.fromJson(c.getString(0), UploadToken.class));
            }
        } finally {
            c.close();
        }
        return list;
    }
}

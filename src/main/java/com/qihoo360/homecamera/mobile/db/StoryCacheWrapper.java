package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import java.util.List;

/**
 * The first page of each story category as last loaded, shown when the server can't be reached.
 */
public class StoryCacheWrapper {

    public static final String TABLE_NAME = "story_cache";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "category INTEGER PRIMARY KEY, sn TEXT, stories TEXT)";

    private static StoryCacheWrapper sInstance;

    public static synchronized StoryCacheWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new StoryCacheWrapper();
        }
        return sInstance;
    }

    /** Replaces the cached page of category (the story tab's index); sn is the device it was loaded for. */
    public void write(List<Story> stories, String sn, int category) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("sn", sn);
        values.put("stories", new Gson().toJson(stories));
        GlobalManager.getInstance().config().db.getWritableDatabase()
                .replace(TABLE_NAME, null, values);
    }

    /** The cached page of category, null when there is none. */
    public List<Story> getStoryCache(int category) {
        Cursor c = GlobalManager.getInstance().config().db.getWritableDatabase().query(TABLE_NAME,
                new String[]{"stories"}, "category=?", new String[]{String.valueOf(category)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return new Gson().fromJson(c.getString(0), new TypeToken<List<Story>>() {
                }.getType());
            }
            return null;
        } finally {
            c.close();
        }
    }
}

package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

/**
 * Where the phone keeps a copy of a played video, per device: recorded stories by story id,
 * album videos by image id.
 */
public class StoryAndVideoCacheWrapper {

    public static final String TABLE_NAME = "story_video_cache";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "sn TEXT, item_id TEXT, path TEXT, PRIMARY KEY (sn, item_id))";

    private static StoryAndVideoCacheWrapper sInstance;

    public static synchronized StoryAndVideoCacheWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new StoryAndVideoCacheWrapper();
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return GlobalManager.getInstance().config().db.getWritableDatabase();
    }

    public void saveVideoCache(String sn, String path, Story story) {
        ContentValues values = new ContentValues();
        values.put("sn", sn);
        values.put("item_id", story.id);
        values.put("path", path);
        db().replace(TABLE_NAME, null, values);
    }

    /** The kept copy of the recorded story, null when there is none. */
    public String getVideoCache(String sn, Story story) {
        return path(sn, story.id);
    }

    /** The kept copy of the album video of device sn, null when there is none. */
    public String getVideoCache(String sn, ImageInfoEntity imageInfoEntity) {
        return path(sn, imageInfoEntity.imageId);
    }

    /** Forgets the copy of device sn that has this path or item id. */
    public void remove(String sn, String pathOrId) {
        db().delete(TABLE_NAME, "sn=? AND (path=? OR item_id=?)", new String[]{sn, pathOrId, pathOrId});
    }

    private String path(String sn, String itemId) {
        if (sn == null || itemId == null) {
            return null;
        }
        Cursor c = db().query(TABLE_NAME, new String[]{"path"}, "sn=? AND item_id=?",
                new String[]{sn, itemId}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}

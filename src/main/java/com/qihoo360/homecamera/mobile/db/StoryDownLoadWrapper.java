package com.qihoo360.homecamera.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

/**
 * Stories whose video and lyrics were downloaded for recording: the video's size as downloaded,
 * so that a file cut short can be told from a whole one.
 */
public class StoryDownLoadWrapper {

    public static final String TABLE_NAME = "story_download";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "story_id TEXT PRIMARY KEY, size INTEGER, mp4_path TEXT, lrc_path TEXT, story TEXT)";

    private static StoryDownLoadWrapper sInstance;

    public static synchronized StoryDownLoadWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new StoryDownLoadWrapper();
        }
        return sInstance;
    }

    public void saveStory(Story story) {
        ContentValues values = new ContentValues();
        values.put("story_id", story.id);
        values.put("size", TextUtils.isEmpty(story.size) ? -1 : Long.parseLong(story.size.trim()));
        values.put("mp4_path", story.mp4_path);
        values.put("lrc_path", story.lrc_path);
        values.put("story", story.toJson());
        GlobalManager.getInstance().config().db.getWritableDatabase().replace(TABLE_NAME, null, values);
    }

    /** The video size saved for the story, -1 when it was never downloaded. */
    public long storySize(String storyId) {
        Cursor c = GlobalManager.getInstance().config().db.getWritableDatabase().query(TABLE_NAME,
                new String[]{"size"}, "story_id=?", new String[]{storyId}, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }
}

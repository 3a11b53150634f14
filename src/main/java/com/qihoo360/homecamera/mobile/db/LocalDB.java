/*
 * Opens the app's single SQLite file. When the file is first created, onCreate builds every table:
 * first the user table, from UserContentData's column names plus three columns of its own, then
 * each wrapper's CREATE_TABLE string. The wrappers only query and write, so they depend on these
 * tables, which are made only here.
 */
package com.qihoo360.homecamera.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo360.homecamera.mobile.provider.UserContentData;

/**
 * The app's local database: one schema for the tables the wrappers and UserProvider use.
 */
public class LocalDB extends SQLiteOpenHelper {

    public static final String DB_NAME = "homecamera.db";
    /**
     * At version 1 with an empty onUpgrade, a table added to onCreate reaches only new database
     * files unless the version is raised and onUpgrade creates that table.
     */
    private static final int DB_VERSION = 1;

    /**
     * These are the columns the user table holds besides UserContentData's own.
     */
    public static final String COL_STREAM_ID = "stream_id";
    public static final String COL_STREAM_PWD = "stream_pwd";
    public static final String COL_TOKEN = "token";

    public LocalDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet. SQLiteOpenHelper runs it
        // inside a transaction, so a failing statement leaves no tables behind.
        db.execSQL("CREATE TABLE " + UserContentData.TABLE_NAME + " ("
                + UserContentData.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserContentData.COL_Q + " TEXT, "
                + UserContentData.COL_QID + " TEXT, "
                + UserContentData.COL_T + " TEXT, "
                + UserContentData.COL_U + " TEXT, "
                + UserContentData.COL_AVATOR_URL + " TEXT, "
                + UserContentData.COL_NICK_NAME + " TEXT, "
                + UserContentData.COL_USER_NAME + " TEXT, "
                + UserContentData.COL_SEC_EMAIL + " TEXT, "
                + UserContentData.COL_PHONE_ZONE + " TEXT, "
                + UserContentData.COL_PHONE_NUMBER + " TEXT, "
                + UserContentData.COL_LOGIN_EMAIL + " TEXT, "
                + UserContentData.COL_AVATOR_FLAG + " TEXT, "
                + UserContentData.COL_AVATOR_local + " TEXT, "
                + UserContentData.COL_SESSION_ID + " TEXT, "
                + UserContentData.COL_PUSH_KEY + " TEXT, "
                + COL_STREAM_ID + " TEXT, "
                + COL_STREAM_PWD + " TEXT, "
                + COL_TOKEN + " TEXT)");
        // the story machines: family group messages and songs
        db.execSQL(FamilyGroupWrapper.CREATE_TABLE);
        db.execSQL(MachineSongWrapper.CREATE_TABLE);
        // album lists shown while the album reloads
        db.execSQL(VideoCacheWrapper.CREATE_TABLE);
        // the device list shown until the cloud's answers
        db.execSQL(PadInfoWrapper.CREATE_TABLE);
        // Stories: uploads, category cache, downloaded story files, kept copies of played videos.
        db.execSQL(FileUploadWrapper.CREATE_TABLE);
        db.execSQL(StoryCacheWrapper.CREATE_TABLE);
        db.execSQL(StoryDownLoadWrapper.CREATE_TABLE);
        db.execSQL(StoryAndVideoCacheWrapper.CREATE_TABLE);
    }

    /**
     * Left empty, so opening an older-version file never changes its tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

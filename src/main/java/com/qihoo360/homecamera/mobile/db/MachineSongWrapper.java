package com.qihoo360.homecamera.mobile.db;


import com.qihoo360.homecamera.mobile.manager.GlobalManager;

/**
 * The songs of each story machine kept on the phone (by sn): the song's id and its JSON.
 */
public class MachineSongWrapper {

    public static final String TABLE_NAME = "machine_song";

    private static MachineSongWrapper sInstance;

    public static synchronized MachineSongWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new MachineSongWrapper();
        }
        return sInstance;
    }

    private MachineSongWrapper() {
    }

    /** The table, created by LocalDB.onCreate. */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, songId TEXT, data TEXT)";

    /** Forgets sn's songs (the machine was unbound). */
    public void cleanSongData(String sn) {
        GlobalManager.getInstance().config().db.getWritableDatabase().delete(TABLE_NAME, "sn=?", new String[]{sn});
    }
}

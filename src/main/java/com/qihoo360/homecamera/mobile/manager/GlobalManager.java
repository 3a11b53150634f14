package com.qihoo360.homecamera.mobile.manager;

import android.app.Application;

import com.qihoo360.homecamera.mobile.db.LocalDB;
import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * Holds the app-wide configuration (the local database) and the managers; login() prepares them
 * for the signed-in user and destroyNow() drops them on logout or before another login.
 */
public class GlobalManager {

    private static GlobalManager sInstance;

    private Application mApp;
    private Config mConfig;

    public static synchronized GlobalManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalManager();
        }
        return sInstance;
    }

    public void init(Application app) {
        mApp = app;
    }

    public synchronized Config config() {
        if (mConfig == null) {
            mConfig = new Config();
            mConfig.db = new LocalDB(Utils.getContext());
        }
        return mConfig;
    }

    public void initDB() {
        config().db.getWritableDatabase();
    }

    public void login() {
        initDB();
    }

    public void destroyNow() {
    }

    public static class Config {
        public LocalDB db;
    }
}

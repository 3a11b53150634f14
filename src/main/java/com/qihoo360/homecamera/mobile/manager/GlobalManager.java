/*
 * App-wide singleton that creates each manager lazily on first request and keeps it until
 * destroyNow. destroyNow destroys the managers' pools, clears the references and marks the
 * instance stopped. The next getter call after that builds a fresh manager, so callers should
 * fetch managers through the getters instead of keeping them across a logout. login opens the
 * local database and clears the stopped flag. The Config holding the database and the sharing
 * helper are created once and survive destroyNow.
 */
package com.qihoo360.homecamera.mobile.manager;

import android.app.Application;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.db.LocalDB;
import com.qihoo360.homecamera.mobile.utils.share.ShareToWeChatAndWeibo;
import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * Holds the app-wide configuration (the local database) and the managers; login() prepares them
 * for the signed-in user and destroyNow() drops them on logout or before another login.
 */
public class GlobalManager {

    /**
     * Created lazily under the class lock and never reset, so the same instance lasts for the
     * whole process.
     */
    private static GlobalManager sInstance;

    private Config mConfig;
    private AlbumManager mAlbumManager;
    private AppServerManager mAppServerManager;
    private CameraManager mCameraManager;
    private CommonManager mCommonManager;
    private LocalManager mLocalManager;
    private NeverKillManager mNeverKillManager;
    private PadSettingManager mPadSettingManager;
    private SearchWordManager mSearchWordManager;
    private ShareManager mShareManager;
    private Storymanager mStorymanager;
    private UserInfoManager mUserInfoManager;
    private ShareToWeChatAndWeibo mShareToWeChatAndWeibo;
    /**
     * Set by destroyNow and cleared only by login; the getters do not check it and rebuild
     * managers even while it is set.
     */
    private boolean mStopped;

    public static synchronized GlobalManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalManager();
        }
        return sInstance;
    }

    public void init(Application app) {
    }

    /**
     * Config and its LocalDB are built on first use with the application context from Utils, and
     * destroyNow does not clear them.
     */
    public synchronized Config config() {
        if (mConfig == null) {
            mConfig = new Config();
            mConfig.db = new LocalDB(Utils.getContext());
        }
        return mConfig;
    }

    public void initDB() {
        // Opens the database for writing right away, on the calling thread.
        config().db.getWritableDatabase();
    }

    public void login() {
        initDB();
        // The flag is cleared only after the database call has returned.
        mStopped = false;
    }

    /**
     * Drops the managers (and stops their pools) so that the next user starts with new ones.
     */
    public synchronized void destroyNow() {
        // A null entry is a manager that was never requested or was already dropped, and it is
        // skipped; each existing manager has destroy called before its reference is cleared below.
        for (ActionPublisherWithThreadPoolBase m : new ActionPublisherWithThreadPoolBase[]{mAlbumManager, mAppServerManager, mCameraManager, mCommonManager, mLocalManager, mNeverKillManager, mPadSettingManager, mSearchWordManager, mShareManager, mStorymanager, mUserInfoManager}) {
            if (m != null) {
                m.destroy();
            }
        }
        mAlbumManager = null;
        mAppServerManager = null;
        mCameraManager = null;
        mCommonManager = null;
        mLocalManager = null;
        mNeverKillManager = null;
        mPadSettingManager = null;
        mSearchWordManager = null;
        mShareManager = null;
        mStorymanager = null;
        mUserInfoManager = null;
        // The Config and the sharing helper keep their instances; only the managers are dropped.
        mStopped = true;
    }

    /**
     * True after destroyNow until the next login: the managers are gone.
     */
    public synchronized boolean isStopped() {
        return mStopped;
    }

    /**
     * The WeChat, Weibo and QQ sharing, made once with the application context.
     */
    public synchronized ShareToWeChatAndWeibo getShareToWeChatAndWeibo() {
        if (mShareToWeChatAndWeibo == null) {
            mShareToWeChatAndWeibo = new ShareToWeChatAndWeibo(Utils.getContext());
        }
        return mShareToWeChatAndWeibo;
    }

    /**
     * Every getter follows this pattern: synchronized on the instance so two threads cannot create
     * two managers, and after destroyNow it returns a new one.
     */
    public synchronized AlbumManager getAlbumManager() {
        if (mAlbumManager == null) {
            mAlbumManager = new AlbumManager();
        }
        return mAlbumManager;
    }

    public synchronized AppServerManager getAppServerManager() {
        if (mAppServerManager == null) {
            mAppServerManager = new AppServerManager();
        }
        return mAppServerManager;
    }

    public synchronized CameraManager getCameraManager() {
        if (mCameraManager == null) {
            mCameraManager = new CameraManager();
        }
        return mCameraManager;
    }

    public synchronized CommonManager getCommonManager() {
        if (mCommonManager == null) {
            mCommonManager = new CommonManager();
        }
        return mCommonManager;
    }

    public synchronized LocalManager getLocalManager() {
        if (mLocalManager == null) {
            mLocalManager = new LocalManager();
        }
        return mLocalManager;
    }

    public synchronized NeverKillManager getNeverKillManager() {
        if (mNeverKillManager == null) {
            mNeverKillManager = new NeverKillManager();
        }
        return mNeverKillManager;
    }

    public synchronized PadSettingManager getPadSettingManager() {
        if (mPadSettingManager == null) {
            mPadSettingManager = new PadSettingManager();
        }
        return mPadSettingManager;
    }

    public synchronized SearchWordManager getSearchWordManager() {
        if (mSearchWordManager == null) {
            mSearchWordManager = new SearchWordManager();
        }
        return mSearchWordManager;
    }

    public synchronized ShareManager getShareManager() {
        if (mShareManager == null) {
            mShareManager = new ShareManager();
        }
        return mShareManager;
    }

    public synchronized Storymanager getStorymanager() {
        if (mStorymanager == null) {
            mStorymanager = new Storymanager();
        }
        return mStorymanager;
    }

    public synchronized UserInfoManager getUserInfoManager() {
        if (mUserInfoManager == null) {
            mUserInfoManager = new UserInfoManager();
        }
        return mUserInfoManager;
    }


    /**
     * Holder for the local database, kept across logins by config().
     */
    public static class Config {
        public LocalDB db;
    }
}

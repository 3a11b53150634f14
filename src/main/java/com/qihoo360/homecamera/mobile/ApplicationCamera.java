package com.qihoo360.homecamera.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.AndroidUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.utils.imageloader.CameraLoggedInUserImageDownloader;
import com.qihoo360.homecamera.mobile.utils.imageloader.ImageLoaderHelper;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: makes the context and the global managers available to everything
 * else, content providers included (they are created before onCreate). It keeps the open screens
 * so that exit and logout can close them all.
 */
public class ApplicationCamera extends Application {

    /** What a forced logout reports to the sign-in screen (a Head as JSON). */
    public interface RequestErrorCallBack {
        String geterror();
    }

    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Utils.context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.context = this;
        AndroidUtil.getVersionName(this);
        // a user signed in before this start (the device rebooted, the process was ended) still is
        Constants.IS_LOGIN = AccUtil.getInstance().isLogin();
        GlobalManager.getInstance().init(this);
        CameraLoggedInUserImageDownloader imageDownloader = new CameraLoggedInUserImageDownloader(this);
        ImageLoaderHelper.setUpImageLoader(this, new File(FileUtil.getmSDCacheDir(), "images"), null,
                imageDownloader, imageDownloader);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Leaves the app: every open screen is closed (on the main thread). */
    public void AppExit() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppExit();
                }
            });
            return;
        }
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Signs the user out on this phone: the push channel of the user ends (MessageService stops
     * it), the stored account and session and the local device list are dropped and the open
     * screens closed (the caller opens the sign-in screen).
     */
    public void logout() {
        Constants.IS_LOGIN = false;
        stopService(new Intent(this, MessageService.class));
        AccUtil.getInstance().removeUserToken();
        PadInfoWrapper.getInstance().deleteAll();
        AppExit();
    }

    /**
     * Logout forced by the server (the account signed in elsewhere): after logout the sign-in
     * screen opens with the error ("error" extra, callback's JSON).
     */
    public void logoutWithRequest(final RequestErrorCallBack callBack) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logoutWithRequest(callBack);
                }
            });
            return;
        }
        Preferences.logoutClearQidAndSessionId();
        logout();
        Intent intent = new Intent(this, LoginAndRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("switch", true);
        if (callBack != null) {
            intent.putExtra("error", callBack.geterror());
        }
        startActivity(intent);
    }
}

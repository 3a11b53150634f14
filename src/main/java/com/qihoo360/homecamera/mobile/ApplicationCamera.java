package com.qihoo360.homecamera.mobile;

import android.app.Application;
import android.content.Context;

import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.utils.imageloader.CameraLoggedInUserImageDownloader;
import com.qihoo360.homecamera.mobile.utils.imageloader.ImageLoaderHelper;

import java.io.File;

/**
 * The app's Application: makes the context and the global managers available to everything
 * else, content providers included (they are created before onCreate).
 */
public class ApplicationCamera extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Utils.context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.context = this;
        GlobalManager.getInstance().init(this);
        CameraLoggedInUserImageDownloader imageDownloader = new CameraLoggedInUserImageDownloader(this);
        ImageLoaderHelper.setUpImageLoader(this, new File(FileUtil.getmSDCacheDir(), "images"), null,
                imageDownloader, imageDownloader);
    }
}

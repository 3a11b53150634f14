package com.qihoo360.homecamera.mobile.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;

/**
 * The app's folders (cache, avatars, stories) and small file helpers.
 */
public class FileUtil {

    private static FileUtil sInstance;

    public static synchronized FileUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtil();
        }
        return sInstance;
    }

    private static File dir(String name) {
        File base = Utils.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = Utils.getContext().getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    /** The cache folder, ending with a separator. */
    public static String getmSDCacheDir() {
        return dir("cache").getAbsolutePath() + File.separator;
    }

    public static File getAvatorFile() {
        return dir("avator");
    }

    /** Where the album thumbnails are kept. */
    public File getEventThumbFile() {
        return dir("thumb");
    }

    public File getStoryFile() {
        return dir("story");
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Free space where the app keeps its files, in MB. */
    public long calcAvailableSpare() {
        StatFs stat = new StatFs(getStoryFile().getAbsolutePath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /** Tells the media scanner about a new picture so that it shows in the gallery. */
    public void updateGallery(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        Utils.getContext().sendBroadcast(intent);
    }
}

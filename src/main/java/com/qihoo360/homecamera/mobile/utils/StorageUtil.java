package com.qihoo360.homecamera.mobile.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    /** Free bytes on the external storage, 0 when it is not mounted. */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}

package com.qihoo360.homecamera.mobile.widget.blureffect;

import android.graphics.Bitmap;

import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the image effects.
 */
public class BitmapUtil {

    /**
     * Writes bitmap to path as JPEG (quality 90), creating the folder; false when it can't.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            CLog.e(e);
            return false;
        } finally {
            Utils.close(out);
        }
    }
}

package com.qihoo360.homecamera.mobile.widget.blureffect;

import android.graphics.Bitmap;

import com.qihoo360.homecamera.mobile.utils.ImageUtil;

import java.io.File;

/**
 * Bitmap helpers of the image effects.
 */
public class BitmapUtil {

    /**
     * Writes bitmap to path as JPEG, creating the folder; false when it can't.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return ImageUtil.bitmap2File(bitmap, path);
    }
}

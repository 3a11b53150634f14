package com.qihoo360.homecamera.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for sharing: thumbnails, scaled copies, the water mark and bytes for the SDKs.
 */
public class ShareUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The picture at path scaled to width x height; with crop it is cut to that aspect first,
     * else squeezed.
     */
    public static Bitmap extractThumbNail(String path, int width, int height, boolean crop) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        if (crop) {
            float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
            int cw = Math.min(src.getWidth(), Math.round(width / scale));
            int ch = Math.min(src.getHeight(), Math.round(height / scale));
            src = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * The picture at path fitted into maxWidth x maxHeight keeping its aspect (only made
     * smaller); with crop the result is cut to exactly that size.
     */
    public static Bitmap getScaledImage(String path, float maxWidth, float maxHeight, boolean crop) {
        if (crop) {
            return extractThumbNail(path, (int) maxWidth, (int) maxHeight, true);
        }
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / src.getWidth(), maxHeight / src.getHeight()));
        if (scale >= 1f) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale),
                Math.round(src.getHeight() * scale), true);
    }

    /**
     * Draws mark in the bottom-right corner of a copy of src; with save the result is also
     * written to the cache file water_marked.jpg that the share code sends.
     */
    public static Bitmap waterMarkBitmap(Bitmap src, Bitmap mark, boolean save) {
        if (src == null) {
            return null;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (mark != null) {
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(mark, out.getWidth() - mark.getWidth(), out.getHeight() - mark.getHeight(), null);
        }
        if (save) {
            ImageUtil.bitmap2File(out, FileUtil.getmSDCacheDir() + "water_marked.jpg");
        }
        return out;
    }
}

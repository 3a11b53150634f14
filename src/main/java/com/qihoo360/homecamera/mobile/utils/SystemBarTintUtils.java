/*
 * Tints an activity's status bar with a colour or a drawable and leaves the navigation bar
 * untinted. Each call builds a new SystemBarTintManager and keeps nothing.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.qihoo360.homecamera.mobile.ui.SystemBarTintManager;

public class SystemBarTintUtils {

    public static void setSystemBarTintManager(Activity mContext, int colorId) {
        SystemBarTintManager tintManager = new SystemBarTintManager(mContext);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // disable navigation bar tint
        tintManager.setNavigationBarTintEnabled(false);
        tintManager.setStatusBarTintColor(colorId);
    }

    /**
     * Works like the colour overload, but sets the drawable as the status bar background.
     */
    public static void setSystemBarTintManager(Activity mContext, Drawable drawable) {
        SystemBarTintManager tintManager = new SystemBarTintManager(mContext);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // disable navigation bar tint
        tintManager.setNavigationBarTintEnabled(false);
        tintManager.setStatusBarTintDrawable(drawable);
    }
}

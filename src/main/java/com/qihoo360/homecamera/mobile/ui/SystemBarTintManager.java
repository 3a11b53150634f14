package com.qihoo360.homecamera.mobile.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the system bars of a screen whose window draws under them (translucent status and
 * navigation bars): a tint view the size of each bar is laid over the window's decor. Bars that
 * are not translucent keep the theme's colour.
 */
public class SystemBarTintManager {

    private final Activity mActivity;
    private View mStatusBarTintView;
    private View mNavBarTintView;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView = setTintView(mStatusBarTintView, enabled, true);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintView = setTintView(mNavBarTintView, enabled, false);
    }

    /** Colour (ARGB) of both bars. */
    public void setTintColor(int color) {
        setStatusBarTintColor(color);
        if (mNavBarTintView != null) {
            mNavBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundDrawable(drawable);
        }
    }

    private View setTintView(View view, boolean enabled, boolean top) {
        if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return view;
        }
        Window window = mActivity.getWindow();
        int flag = top ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                : WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Only a bar the window draws under (translucent) can be tinted.
        if (enabled && (window.getAttributes().flags & flag) != 0) {
            if (view == null) {
                view = new View(mActivity);
                int height = barHeight(top ? "status_bar_height" : "navigation_bar_height");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, top ? Gravity.TOP : Gravity.BOTTOM);
                ((ViewGroup) window.getDecorView()).addView(view, params);
            }
            view.setVisibility(View.VISIBLE);
        } else if (view != null) {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    private int barHeight(String name) {
        int id = mActivity.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
}

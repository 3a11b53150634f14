/*
 * Wraps a single, lazily built, full-screen translucent Dialog for a given layout resource, and
 * guards showing and dismissing against a finishing Activity. createDialog and show build the
 * dialog once and reuse it afterwards. getDialogContentView and setMarginLeftAndRight need the
 * dialog to exist first. destory drops it, so the next show builds a new one.
 */
package com.qihoo360.homecamera.mobile.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;

public class BaseDialogFactory {
    private static final boolean DEBUG = true;
    private static final String TAG = BaseDialogFactory.class.getSimpleName();
    private Dialog dialog;
    private final Context mContext;
    private final int layoutId;

    public BaseDialogFactory(Context context, int id) {
        this.mContext = context;
        this.layoutId = id;
    }

    /**
     * Throws rather than returning null when called before createDialog or show, or after destory.
     */
    public View getDialogContentView() throws NullPointerException {
        if (dialog == null) {
            throw new NullPointerException("Dialog is not created!");
        }
        return dialog.getWindow().getDecorView();
    }

    public Dialog createDialog() {
        // Built only on the first call; later calls return the same instance.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.dialog_factory);
            dialog.setContentView(layoutId);
            dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Reapplied on every call, so a caller that changed cancel behavior on the returned dialog
        // gets these defaults back.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Needs the dialog to exist, since it reads its window attributes. The width is the screen
     * width minus the margin on both sides: if dip2px(16) gave 48 on a 1080-pixel screen, the
     * width would be 1080 - 96 = 984.
     */
    public void setMarginLeftAndRight(float sidemargin) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = screenWidth - DensityUtil.dip2px(sidemargin) * 2;
        dialog.getWindow().setAttributes(lp);
    }

    public void show() {
        try {
            if ((mContext != null && mContext instanceof Activity && ((Activity) mContext).isFinishing())
                    || (dialog != null && dialog.isShowing())) {
                return;
            }
        } catch (Throwable t) {
            if (DEBUG) {
                Log.e(TAG, t.getMessage());
            }
        }
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        try {
            // Dismisses only a showing dialog, and skips it when the owning Activity is already
            // finishing; a null or non-Activity context never blocks the dismiss.
            if (((mContext == null) || !(mContext instanceof Activity)
                    || !((Activity) mContext).isFinishing())
                    && (dialog != null && dialog.isShowing())) {
                dialog.dismiss();

            }
        } catch (Throwable t) {
            if (DEBUG) {
                Log.e(TAG, t.getMessage());
            }
        }
    }

    public void destory() {
        dismiss();
        // Dropping the reference makes the next show or createDialog build a fresh dialog.
        dialog = null;
    }
}

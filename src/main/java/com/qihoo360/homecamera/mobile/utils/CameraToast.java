/*
 * Shows short or long Android toasts while keeping at most one on screen: each display cancels the
 * previous toast, tracked through a soft reference, before showing the new one. The public
 * overloads take a String, a resource id or a CharSequence plus a duration flag. They all funnel
 * into showToast(Context, String, boolean) or showToastCenter. Off the main thread a toast can be
 * shown only when the context is an Activity, which reposts the call through runOnUiThread;
 * otherwise the call does nothing. The error variants swap in a network-error message when no
 * network is available.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo360.homecamera.mobile.R;

import java.lang.ref.SoftReference;

public class CameraToast {
    /** 时间显示长短 */
    public static final int LENGTH_SHORT = 0x00000000;
    public static final int LENGTH_LONG = 0x00000001;

    /** 显示TOAST */
    private static Toast toast = null;

    private static Handler handler = null;

    private static Runnable runCancel = new Runnable() {

        @Override
        public void run() {
            toast.cancel();
        }
    };

    private static Runnable runShow = new Runnable() {

        @Override
        public void run() {
            toast.show();
        }
    };

    /**
     * Only LENGTH_LONG selects a long toast. Any other value, such as 5, falls through to short.
     */
    private static void toast(Context context, CharSequence sequence, int duration) {

        boolean isLongtime = false;
        switch (duration) {
            case LENGTH_SHORT:
                isLongtime = false;
                break;
            case LENGTH_LONG:
                isLongtime = true;
                break;
            default:
                break;
        }
        showToast(context, sequence.toString(), isLongtime);
    }

    /**
     * Negative values become short. Every other non-zero value is long here, so duration 2 shows a
     * long toast, while the int-resource overloads send 2 through toast() and show it short.
     */
    public static void show(Context context, String  msg, int duration) {
        if( duration < 0 ){
            duration = LENGTH_SHORT ;
        }

        if( duration == CameraToast.LENGTH_SHORT ){
            showToast(context, msg ,false);
        }else{
            showToast(context, msg ,true);
        }
    }

    public static void show(Context activity, int id, int duration) {
        if( duration < 0 ){
            duration = LENGTH_SHORT ;
        }

        toast(Utils.getContext(), Utils.getContext().getResources().getString(id), duration);
    }

    public static void show(int id, int duration) {
        if( duration < 0 ){
            duration = LENGTH_SHORT ;
        }

        toast(Utils.getContext(), Utils.getContext().getResources().getString(id), duration);
    }

    public static void show(  CharSequence msg, int duration) {
        if( duration < 0 ){
            duration = LENGTH_SHORT ;
        }

        toast(Utils.getContext(),msg, duration);
    }

    /**
     * Cancels the last shown toast only if the soft reference has not been cleared by the garbage
     * collector.
     */
    public static void hideToast() {
        if (sToastRef != null) {
            Toast toast = sToastRef.get();

            if (toast != null)
                toast.cancel();
        }
    }


    /**
     * Drops the reference without cancelling, so a toast already on screen stays until it expires
     * and hideToast can no longer reach it.
     */
    public static void cleanToast() {
        if (sToastRef != null) {
            sToastRef.clear();
            sToastRef = null;
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * When no network is available, the requested message is replaced by network_error_toast.
     */
    public static void showErrorToast(Context  context, int resId) {
        if (!Utils.isNetworkAvailable(context)) {
            showToast(context, context.getString(R.string.network_error_toast));
        } else {
            showToast(context, context.getString(resId));
        }
    }

    /**
     * Despite its name, resId is the message text itself and is shown as-is.
     */
    public static void showErrorToast(Context  context, String resId) {
        if (!Utils.isNetworkAvailable(context)) {
            showToast(context, context.getString(R.string.network_error_toast));
        } else {
            showToast(context, resId);
        }
    }

    public static void showErrorToast( String errorMsg) {
        Context  context= Utils.getContext();
        if (!Utils.isNetworkAvailable(context)) {
            showToast(context, context.getString(R.string.network_error_toast));
        } else {
            showToast(context, errorMsg);
        }
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    public static void showToastLong(Context context, int resId) {
        showToastLong(context, context.getString(resId));
    }

    public static void showToastLong(Context context, String msg) {
        showToast(context, msg, true);
    }


    /**
     * Soft, so the last toast can be collected under memory pressure. All show paths assign it,
     * and hideToast reads it.
     */
    private static SoftReference<Toast> sToastRef = null;

    /**
     * A null context or message returns silently. On the main thread the order is: create, cancel
     * the previous toast, show, then remember the new one, so the new toast is never cancelled by
     * its own hideToast call.
     */
    public static void showToast(final Context context, final String msg, boolean isLongDuration) {
        if (context == null || msg == null)
            return;
        // in UI thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast toast = Toast.makeText(context, msg, isLongDuration ? Toast.LENGTH_LONG
                    : Toast.LENGTH_SHORT);

            hideToast();

            toast.show();
            sToastRef = new SoftReference<Toast>(toast);
        } else if (context instanceof Activity) {// not in UI thread

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The reposted call goes through showToast(Context, String), so a long request
                    // made off the main thread is shown short.
                    showToast(context, msg);
                }
            });
        }
    }

    public static void showToastCenter(final Context context, int resId) {
        showToastCenter(context, context.getString(resId));
    }

    /**
     * isLongDuration is fixed to false, so centered toasts are always short.
     */
    public static void showToastCenter(final Context context, final String msg) {
        if (context == null || msg == null)
            return;
        // in UI thread
        boolean isLongDuration = false;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast toast = Toast.makeText(context, msg, isLongDuration ? Toast.LENGTH_LONG
                    : Toast.LENGTH_SHORT);

            hideToast();
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            sToastRef = new SoftReference<Toast>(toast);

        } else if (context instanceof Activity) {// not in UI thread

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToastCenter(context, msg);
                }
            });
        }
    }

    /**
     * On the main thread it shows the caller's prepared toast. Off the main thread it builds a
     * plain short toast from msg instead.
     */
    public static void showToast(final Context context, final Toast toast, final String msg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            hideToast();

            toast.show();
            sToastRef = new SoftReference<Toast>(toast);
        } else if (context instanceof Activity) {// not in UI thread

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
        }
    }
}

/*
 * Keeps at most one toast-style overlay window at the top centre of the screen, held in static
 * state. show and createAlertTimeOutView add a view only when none exists, so a second show while
 * the toast is visible neither adds another nor changes its text. hide removes the view and clears
 * both it and its layout params, so the next show builds everything afresh. The WindowManager is
 * fetched once from the first context and then reused.
 */
package com.qihoo360.homecamera.mobile.widget.howling;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class HowlingWindowMgr {

    private static HowlingToastView mToastView;

    private static WindowManager.LayoutParams mToastViewtLayoutParams;

    private static WindowManager mWindowManager;

    private static int TopMessageViewMarginT=1;
    private static int TopMessageViewMarginL=1;

    public static void createAlertTimeOutView(Context context, String text) {
        WindowManager mng = getWindowManager(context);
        
        if (mToastViewtLayoutParams == null && mToastView == null) {
            mToastView = new HowlingToastView(context);
            mToastViewtLayoutParams = new LayoutParams();
            mToastViewtLayoutParams.type = LayoutParams.TYPE_TOAST;
            mToastViewtLayoutParams.format = PixelFormat.TRANSLUCENT;
            // The window takes no key focus and lets touches outside it pass to the windows
            // beneath.
            mToastViewtLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mToastViewtLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // viewWidth is set by the HowlingToastView constructor, so the view must be built
            // before this line.
            mToastViewtLayoutParams.width = HowlingToastView.viewWidth;
            mToastViewtLayoutParams.height = HowlingToastView.viewHeight;

            mToastView.setTimerText(text);
            mng.addView(mToastView, mToastViewtLayoutParams);
        }
    }

    public static void show(Context context,String text){
        if(mToastView==null){
            createAlertTimeOutView(context,text);
        }
    }
    
    public static void hide(Context context) {
        if (mToastView != null) {
            WindowManager mng = getWindowManager(context);
            if (mng != null) {
                mng.removeView(mToastView);
            }
        }
        // Cleared even when removal was skipped, so stale state never blocks the next show.
        mToastView = null;
        mToastViewtLayoutParams = null;
    }

    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    private static int dpToPix(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5, which becomes 5.
        int pix = (int) (dp * scale + 0.5f);
        return pix;
    }

}

/*
 * Gives the app's screens a shared way to show a tips dialog that can close itself, to run work
 * off the main thread behind that dialog, and to build a titled two-button dialog in code. The
 * tips dialog is a single instance held in mTipsDialog, together with one delayed hide Runnable.
 * Every new tips dialog first hides the old one and cancels its timer. onDestroy hides the dialog
 * as well, so it is not left open after the screen is gone.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Base of the app's screens: the loading/tips dialog, the common two-button dialog, and the
 * avatar crop target that the fragments share.
 */
public class BaseActivity extends AppCompatActivity {

    /** Where a cropped avatar is written (set by BaseFragment before cropping). */
    public Uri mUserHeadUri;
    public String mUserHeadPath;

    private Dialog mTipsDialog;
    /**
     * Created with the activity, so the delayed hide runs on the main thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * A single shared Runnable lets removeCallbacks cancel any hide that is still pending.
     */
    private final Runnable mHideTips = new Runnable() {
        @Override
        public void run() {
            hideTipsDialog();
        }
    };

    public interface ICommonDialog {
        /**
         * Each callback receives one value: the check box state when the button was pressed.
         */
        void onLeftButtonClick(boolean... isChecked);

        void onRightButtonClick(boolean... isChecked);

        void onDialogCancel();
    }

    public interface IOnChooseCallback {
        void onItemChoose(int pos);
    }

    public void showTipsDialog(String msg, int iconRes, boolean cancelable) {
        showTipsDialog(msg, iconRes, 0, cancelable);
    }

    /**
     * Shows a small dialog with an icon and a message; it hides itself after timeoutMs when that
     * is positive.
     */
    public void showTipsDialog(String msg, int iconRes, long timeoutMs, boolean cancelable) {
        // A finishing activity gets no dialog, since its window is being torn down.
        if (isFinishing()) {
            return;
        }
        // This also cancels an older timer. For example, a tip with a 3000 ms timeout replaced
        // after 1000 ms by one with no timeout stays open instead of closing 2000 ms later.
        hideTipsDialog();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = Utils.convertDpToPixel(this, 20);
        content.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(this);
        icon.setImageResource(iconRes);
        content.addView(icon);
        TextView text = new TextView(this);
        text.setText(msg);
        content.addView(text);
        mTipsDialog = new Dialog(this);
        mTipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTipsDialog.setContentView(content);
        mTipsDialog.setCancelable(cancelable);
        mTipsDialog.show();
        // A timeout of 0 or less leaves the dialog open until hideTipsDialog is called.
        if (timeoutMs > 0) {
            mHandler.postDelayed(mHideTips, timeoutMs);
        }
    }

    public void hideTipsDialog() {
        mHandler.removeCallbacks(mHideTips);
        if (mTipsDialog != null) {
            if (mTipsDialog.isShowing()) {
                mTipsDialog.dismiss();
            }
            // Clearing the field lets a repeated hide do nothing.
            mTipsDialog = null;
        }
    }

    /**
     * Shows the loading tip while call runs off the main thread, then hands its answer to
     * onAnswer; a failure shows failText.
     */
    public <T> void callWithTips(String tip, Callable<T> call, final int failText, final Action1<T> onAnswer) {
        // The tip can be cancelled, but cancelling does not stop the call; onAnswer still runs
        // when the call finishes.
        showTipsDialog(tip, R.drawable.icon_loading, true);
        // The call runs on the io scheduler and both outcomes arrive on the main thread. The
        // subscription is not kept, so nothing unsubscribes it if the activity goes away.
        Observable.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T answer) {
                        hideTipsDialog();
                        onAnswer.call(answer);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The error is logged, then the tip gives way to a short toast with
                        // failText.
                        CLog.e(e);
                        hideTipsDialog();
                        CameraToast.show(getString(failText), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Shows a dialog with a title, a message and up to two buttons (an empty label leaves its
     * button out); with showCheck a check box labelled checkText is shown and its state is passed
     * to the callbacks.
     */
    public Dialog showCommonDialog(String title, String content, String leftText, String rightText,
                                   String checkText, boolean showCheck, final ICommonDialog callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.convertDpToPixel(this, 16);
        root.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(this);
            titleView.setText(title);
            root.addView(titleView);
        }
        TextView contentView = new TextView(this);
        contentView.setText(content);
        root.addView(contentView);
        // The check box is always added but hidden unless showCheck is set. When hidden it stays
        // unchecked, so the callbacks receive false.
        final CheckBox check = new CheckBox(this);
        check.setText(checkText);
        check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        root.addView(check);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons);
        if (!TextUtils.isEmpty(leftText)) {
            Button left = new Button(this);
            left.setText(leftText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not fire the cancel listener, so a button press reports only
                    // its own callback and never onDialogCancel.
                    dialog.dismiss();
                    callback.onLeftButtonClick(check.isChecked());
                }
            });
            // With zero width and weight 1, two buttons split the row equally, and a single button
            // fills it.
            buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (!TextUtils.isEmpty(rightText)) {
            Button right = new Button(this);
            right.setText(rightText);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onRightButtonClick(check.isChecked());
                }
            });
            buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog.setContentView(root);
        // Only a cancel, such as Back or a tap outside the dialog, reaches onDialogCancel. If both
        // labels are empty, this is the only way out.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onDialogCancel();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Removes any pending hide and dismisses the tips dialog before the window goes.
        hideTipsDialog();
        super.onDestroy();
    }
}

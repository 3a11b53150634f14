package com.qihoo360.homecamera.mobile.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs: a themed dialog that is neither shown nor dismissed while its
 * activity is finishing (which would fail to attach or detach the window).
 */
public class CommonBaseDialog extends Dialog {

    public CommonBaseDialog(Context context) {
        super(context);
    }

    public CommonBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private boolean ownerFinishing() {
        Activity owner = getOwnerActivity();
        return owner != null && owner.isFinishing();
    }

    @Override
    public void show() {
        if (!ownerFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}

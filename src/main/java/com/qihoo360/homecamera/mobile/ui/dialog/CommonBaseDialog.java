package com.qihoo360.homecamera.mobile.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs: a themed dialog that is not shown while its activity is
 * finishing (the window could not be attached).
 */
public class CommonBaseDialog extends Dialog {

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
}

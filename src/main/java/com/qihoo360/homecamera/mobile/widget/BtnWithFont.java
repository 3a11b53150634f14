/*
 * A Button whose three constructors each call InitBtnWithFont, which returns early in the layout
 * editor and otherwise does nothing, so the button behaves as a plain Button.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BtnWithFont extends Button {

    public BtnWithFont(Context context) {
        super(context);
        InitBtnWithFont();
    }

    public BtnWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitBtnWithFont();
    }

    public BtnWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitBtnWithFont();
    }

    private void InitBtnWithFont() {
        if (isInEditMode()) {
            return;
        }
    }

}

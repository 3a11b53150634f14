/*
 * An EditText whose three constructors all call InitEditTextViewFont, which returns early when
 * isInEditMode is true and does nothing otherwise, so the view behaves as a plain EditText.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextWithFont extends EditText {
	
    public EditTextWithFont(Context context) {
        super(context);
        InitEditTextViewFont();
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitEditTextViewFont();
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitEditTextViewFont();
    }

    private void InitEditTextViewFont() {
        if (isInEditMode()) {
            return;
        }
    }
}

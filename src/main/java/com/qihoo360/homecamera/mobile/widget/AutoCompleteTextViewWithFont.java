/*
 * An AutoCompleteTextView whose three constructors each call InitTextViewFont after the superclass
 * setup. That method returns early in the layout editor and otherwise does nothing, so the view
 * behaves as a plain AutoCompleteTextView.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewWithFont extends AutoCompleteTextView {

    public AutoCompleteTextViewWithFont(Context context) {
        super(context);
        InitTextViewFont();
    }

    public AutoCompleteTextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitTextViewFont();
    }

    public AutoCompleteTextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitTextViewFont();
    }

    /**
     * Currently has no effect in either branch.
     */
    private void InitTextViewFont() {
        if (isInEditMode()) {
            return;
        }
    }
}

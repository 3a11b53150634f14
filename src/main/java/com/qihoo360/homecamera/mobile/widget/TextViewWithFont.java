/*
 * A TextView whose three constructors all run InitTextViewFont, which returns early in the layout
 * editor and otherwise changes nothing, so the view behaves as a plain TextView.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context) {
        super(context);
        InitTextViewFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitTextViewFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitTextViewFont();
    }

    private void InitTextViewFont() {
        if (this.isInEditMode()) {
            return;
        }
    }

}

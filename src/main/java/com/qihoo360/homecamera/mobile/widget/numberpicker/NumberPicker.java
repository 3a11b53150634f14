/*
 * Wraps a platform android.widget.NumberPicker in a FrameLayout and forwards the range, formatter
 * and value calls to it. One shared static formatter pads values to two digits.
 */
package com.qihoo360.homecamera.mobile.widget.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * A number picker (the platform's picker inside) with the two-digit formatter the time pickers
 * use ("07", "23").
 */
public class NumberPicker extends FrameLayout {

    private static final android.widget.NumberPicker.Formatter TWO_DIGIT_FORMATTER = new android.widget.NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // Locale.US keeps ASCII digits whatever the device locale: 7 gives 07, 123 stays 123,
            // and -3 gives -3.
            return String.format(Locale.US, "%02d", value);
        }
    };

    /**
     * The only child; every getter and setter here passes through to it.
     */
    private final android.widget.NumberPicker mPicker;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPicker = new android.widget.NumberPicker(context);
        addView(mPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static android.widget.NumberPicker.Formatter getTwoDigitFormatter() {
        return TWO_DIGIT_FORMATTER;
    }

    public void setMinValue(int minValue) {
        mPicker.setMinValue(minValue);
    }

    public void setMaxValue(int maxValue) {
        mPicker.setMaxValue(maxValue);
    }

    public void setFormatter(android.widget.NumberPicker.Formatter formatter) {
        mPicker.setFormatter(formatter);
    }

    public int getValue() {
        return mPicker.getValue();
    }

}

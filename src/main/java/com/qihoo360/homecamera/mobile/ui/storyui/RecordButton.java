/*
 * A FrameLayout that inflates record_button_layout into itself and forwards drawable, text,
 * enabled, clickable and click-listener calls to the inner Button with id record_button. Each
 * constructor runs init first, so button_image is set before any setter can use it.
 */
package com.qihoo360.homecamera.mobile.ui.storyui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qihoo360.homecamera.mobile.R;

public class RecordButton extends FrameLayout {
    private Button button_image;

    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With this as root the layout is attached here and inflate returns this view, so the cast
        // holds and the lookup searches the inflated children.
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.record_button_layout,this);
        button_image = (Button) frameLayout.findViewById(R.id.record_button);
    }

    public void setButton_image(Drawable resId) {
        // The drawable goes in the top slot at its intrinsic size, so it sits above the button
        // text.
        button_image.setCompoundDrawablesWithIntrinsicBounds(null, resId, null, null);
    }

    public void setButton_text(String textId) {
        button_image.setText(textId);
    }

    public CharSequence getExampleString() {
        return button_image.getText();
    }
    @Override
    public void setEnabled(boolean enabled) {
        button_image.setEnabled(enabled);
        // The text colour is set to white in both the enabled and disabled states.
        button_image.setTextColor(Color.parseColor("#FFFFFF"));

        super.setEnabled(enabled);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        button_image.setClickable(clickable);
    }

    //在这里写事件监听
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is set only on the inner button, so only taps on that button fire it.
        button_image.setOnClickListener(l);
    }
}

/*
 * A TextWatcher that trims only in afterTextChanged; the other two callbacks do nothing.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an input at most maxLength characters: what is typed beyond is cut off.
 */
public class MagicTextLengthWatcher implements TextWatcher {

    private final int mMaxLength;
    private final EditText mEditText;

    public MagicTextLengthWatcher(int maxLength, EditText editText) {
        mMaxLength = maxLength;
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > mMaxLength) {
            // The delete fires afterTextChanged again, but the length then equals the limit, so
            // the second pass changes nothing. Pasting 15 characters with a limit of 10 keeps the
            // first 10.
            s.delete(mMaxLength, s.length());
            // Puts the cursor at the end of what remains.
            mEditText.setSelection(s.length());
        }
    }
}

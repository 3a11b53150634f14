// Stand-in for the 360 account SDK (sign-in service, not available here): checks of typed account data.
package com.qihoo360.accounts.base.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputChecker {

    public static final int VALID = 0;
    public static final int ERROR_EMPTY = 1;
    public static final int ERROR_BLANKSPACE = 2;
    public static final int ERROR_NO_NUMBER = 3;

    /**
     * @param pattern regular expression the whole number must match; with none, digits only
     * @return VALID, ERROR_EMPTY, ERROR_BLANKSPACE (a blank the pattern does not allow) or
     * ERROR_NO_NUMBER
     */
    public static int isPhoneNumberValid(String number, String pattern) {
        if (TextUtils.isEmpty(number)) {
            return ERROR_EMPTY;
        }
        if (Pattern.matches(TextUtils.isEmpty(pattern) ? "[0-9]+" : pattern, number)) {
            return VALID;
        }
        return number.matches(".*\\s.*") ? ERROR_BLANKSPACE : ERROR_NO_NUMBER;
    }
}

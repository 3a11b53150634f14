/*
 * Parses in the device's default time zone; text that does not match the pattern throws
 * ParseException.
 */
package com.qihoo360.homecamera.mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtilNew {

    /** Milliseconds of a server time "yyyy-MM-dd HH:mm:ss". */
    public static long getMillis(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
    }
}

package com.qihoo360.homecamera.machine.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the story machine's notices show them.
 */
public class TimeUtils {

    /**
     * The time of day now, e.g. "08:05".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}

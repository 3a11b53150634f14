package com.qihoo360.homecamera.machine.util;

import com.qihoo360.homecamera.mobile.utils.Preferences;

import java.util.Calendar;

/**
 * Day checks for the story machine's online notice, which may show at most a few times a day: a
 * time (milliseconds, as text) is compared with the day the last notice was shown
 * (Preferences.getLastNotificationShowTime()).
 */
public class DateUtils {

    /**
     * True when time falls on another calendar day than the last notice, or no valid time is given.
     */
    public static boolean isDifferentDay(String time) {
        return !isSameDay(time);
    }

    /**
     * True when time falls on the same calendar day as the last notice.
     */
    public static boolean isSameDay(String time) {
        long millis;
        try {
            millis = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return false;
        }
        return sameDay(millis, Preferences.getLastNotificationShowTime());
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}

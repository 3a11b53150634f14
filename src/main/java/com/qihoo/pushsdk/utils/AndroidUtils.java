/*
 * Helpers built on ActivityManager and on one shared Random.
 */
package com.qihoo.pushsdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Random;

public class AndroidUtils {
    private static final Random RANDOM = new Random();

    /**
     * Whether a service of the given class, belonging to the given package, is running.
     */
    public static boolean isServiceIsRunning(Context context, String className, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, though newer Android releases return
        // only the caller's own.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)
                    && (TextUtils.isEmpty(packageName) || info.service.getPackageName().equals(packageName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Random int in [min, max], both ends included.
     */
    public static int randInt(int min, int max) {
        // nextInt(max - min + 1) yields 0 to max - min, so randInt(3, 5) gives 3, 4 or 5. If max
        // is below min, the bound is zero or less and nextInt throws.
        return min + RANDOM.nextInt(max - min + 1);
    }
}

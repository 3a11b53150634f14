/*
 * Mostly stateless static functions. Methods that need a Context but take none read the static
 * context field, and throw NullPointerException if it is not yet set. All network checks go
 * through one lookup of the active network, and the input checks return false for null or empty
 * text.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

import java.io.Closeable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 应用级的通用工具：全局 Context、网络状态、单位换算、格式化、输入校验。
 */
public class Utils {

    public static final SimpleDateFormat DATE_FORMAT_3 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT_5 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT_6 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT_8 = new SimpleDateFormat("MM-dd ", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT_9 = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * The application context, set by ApplicationCamera.onCreate.
     */
    public static Context context;

    private static Utils sInstance;

    public static Context getContext() {
        return context;
    }

    /**
     * Creates the instance on the first call; getLargeIcon is reached through it.
     */
    public static Utils getInstance() {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    public Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    private static NetworkInfo getActiveNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; each check below treats
        // null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMoblieNetwork(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWapNetwork(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        String extra = info == null ? null : info.getExtraInfo();
        // Needs a connected mobile network whose extra info contains "wap" in any case.
        // Lower-casing in Locale.US keeps the match independent of the device language.
        return isMoblieNetwork(ctx) && extra != null && extra.toLowerCase(Locale.US).contains("wap");
    }

    public static int convertDpToPixel(float dp) {
        return convertDpToPixel(context, dp);
    }

    public static int convertDpToPixel(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds positive sizes to nearest: 7dp at density 1.5 is
        // 10.5, plus 0.5, giving 11.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static void ensureVisbility(int visibility, View... views) {
        for (View v : views) {
            // Null views are skipped, and a view already in the wanted state is left alone.
            if (v != null && v.getVisibility() != visibility) {
                v.setVisibility(visibility);
            }
        }
    }

    public static void ensureVisbility(View view, int visibility) {
        ensureVisbility(visibility, view);
    }

    public static void ensuerSetOnclick(View.OnClickListener listener, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    /**
     * A size given in KB, as "512KB", "1.5MB" or "2.00GB".
     */
    public static String formatSize(long kb) {
        // The unit changes at 1024 KB and at 1024 squared KB. Just below the second threshold,
        // 1048575 KB rounds to "1024.0MB" rather than switching unit.
        if (kb < 1024) {
            return kb + "KB";
        }
        if (kb < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fMB", kb / 1024f);
        }
        return String.format(Locale.CHINA, "%.2fGB", kb / (1024f * 1024f));
    }

    /**
     * A duration in seconds as mm:ss.
     */
    public static String formatmmssEx(long seconds) {
        // Minutes are not carried into hours: 3725 seconds gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A day key "yyyy-MM-dd" as "今天", "昨天" or "M月d日".
     */
    public static String formatDay(String day) {
        try {
            Date date = DATE_FORMAT_5.parse(day);
            long now = System.currentTimeMillis();
            // Compares formatted strings, so day must be zero-padded exactly as yyyy-MM-dd. An
            // unpadded key still parses, but it misses both checks and gets the month-day form.
            if (DATE_FORMAT_5.format(now).equals(day)) {
                return "今天";
            }
            // Yesterday is taken as exactly 24 hours before now, formatted the same way.
            if (DATE_FORMAT_5.format(now - 24L * 3600 * 1000).equals(day)) {
                return "昨天";
            }
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        } catch (ParseException | NullPointerException e) {
            return day;
        }
    }

    public static String getCommonSystemInfo() {
        return "model=" + Build.MODEL + ";brand=" + Build.BRAND + ";sdk=" + Build.VERSION.SDK_INT
                + ";release=" + Build.VERSION.RELEASE;
    }

    public static String getIMEI(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isIntentSafe(Intent intent) {
        PackageManager pm = context.getPackageManager();
        // True when at least one activity can handle the intent; starting an intent with no
        // handler throws ActivityNotFoundException.
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    public static void shareTextWay(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shows or hides the password typed in input; the label tells what the next tap does.
     */
    public static void togglePassword(EditText input, TextView label) {
        // The mode is read from the transformation method: a PasswordTransformationMethod means
        // the text is hidden and is about to be shown.
        boolean hidden = input.getTransformationMethod() instanceof PasswordTransformationMethod;
        input.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        label.setText(hidden ? "隐藏" : "显示");
        // Keeps the cursor at the end of the text after the switch.
        input.setSelection(input.getText().length());
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any failure on close is swallowed, and a null argument is ignored.
                closeable.close();
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }

    public static boolean isMobileNO(String s) {
        // Exactly 11 ASCII digits starting with 1.
        return !TextUtils.isEmpty(s) && Pattern.matches("^1\\d{10}$", s);
    }

    public static boolean isQQ(String s) {
        // Five to eleven digits with no leading zero.
        return !TextUtils.isEmpty(s) && Pattern.matches("^[1-9]\\d{4,10}$", s);
    }

    public static boolean isNumeric(String s) {
        return !TextUtils.isEmpty(s) && Pattern.matches("^\\d+$", s);
    }

    public static boolean isEmail(String s) {
        // The local part allows word characters, dots, plus and hyphen, and the domain needs at
        // least one dot after the @, so a bare host fails.
        return !TextUtils.isEmpty(s) && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
    }

    public static boolean isChineseChar(String s) {
        // Uses find, so one character from U+4E00 to U+9FA5 anywhere in the text is enough; null
        // and empty text give false.
        return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }
}

/*
 * Holds process-wide call settings in static fields that any caller can set and read. Capability
 * flags and the small-view size and position all live in one lazily created map of strings, so
 * each getter treats a missing map or key as unset and falls back to a default. The bitrate setter
 * pushes values into MtcMdm and also records a 720p flag in that map, which the getter needs to
 * tell 720p apart from normal mode. The custom view, notification icon, back action and
 * auto-answer settings are plain static values with setter and getter pairs.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.justalk.cloud.lemon.MtcMdm;

import java.util.HashMap;
import java.util.Map;

public final class JusCallConfig {

    /**
     * Capability keys for setCapacityEnabled and getCapacityEnabled; of these only
     * ORIENTATION_ENABLED_KEY reads as true when never set.
     */
    public static final String ORIENTATION_ENABLED_KEY = "orientation_enabled_key";
    public static final String MAGNIFIER_ENABLED_KEY = "magnifier_enabled_key";
    public static final String UPLOAD_LOG_KEY = "upload_log_key";
    public static final String CAPTURE_720P_KEY = "capture_720p_key";

    public static final String CALL_WIDGET_TEXTVIEW_USERNAME_KEY = "textview_username";
    public static final String CALL_WIDGET_IMAGEVIEW_SIGNAL_KEY = "imageview_signal";
    public static final String CALL_WIDGET_CHRONOMETER_TIME_KEY = "chronometer_time";

    public static final String CALL_WIDGET_BUTTON_CANCEL_KEY = "button_cancel";
    public static final String CALL_WIDGET_BUTTON_ANSWER_CAMERA_OFF_KEY = "answer_camera_off";
    public static final String CALL_WIDGET_BUTTON_MUTE_KEY = "button_mute";
    public static final String CALL_WIDGET_BUTTON_SPEAKER_KEY = "button_speaker";
    public static final String CALL_WIDGET_BUTTON_CAMERA_OFF_KEY = "button_camera_off";
    public static final String CALL_WIDGET_BUTTON_CAMERA_SWITCH_KEY = "button_camera_switch";
    public static final String CALL_WIDGET_BUTTON_REDIAL_KEY = "button_redial";
    public static final String CALL_WIDGET_BUTTON_DISPLAY_SHRINK_KEY = "button_display_shrink";

    /**
     * Keys of the small-view entries, kept in the same map as the capability flags.
     */
    private static final String SMALL_VIEW_SIZE = "small_view_size";
    private static final String SMALL_VIEW_X = "small_view_x";
    private static final String SMALL_VIEW_Y = "small_view_y";

    /**
     * Null until the first setter runs; values are stored as strings such as "true" or "0.25" and
     * parsed back by the getters.
     */
    private static Map<String, String> configMap;

    /**
     * Public bitrate modes accepted by setBitrateMode and returned by getBitrateMode.
     */
    public static final int BITRATE_MODE_MIN = 0;
    public static final int BITRATE_MODE_LOW = 1;
    public static final int BITRATE_MODE_NORMAL = 2;
    public static final int BITRATE_MODE_720P = 3;

    private static String sBackIntentAction = "com.justalk.cloud.action.backfromcall";
    private static String sNotificationBarIconName = "ic_launcher";
    private static boolean sIsDrawableDir = true;

    /**
     * Translates the mode to the MtcMdm value (MIN to 1, LOW to 2, NORMAL and 720P to 3), then
     * sets the resolution and the 720p flag; an unknown mode returns before anything changes. For
     * example BITRATE_MODE_720P sends 3 and 1280x720 and stores the flag as true, while
     * BITRATE_MODE_LOW sends 2 and 0x0 and stores false.
     */
    public static void setBitrateMode(int mode) {
        int videoMode;
        int capatureWidth = 0, capatureHeight = 0;
        boolean is720P = false;

        // Maps the public bitrate mode onto the MtcMdm bitrate mode value
        switch (mode) {
        case BITRATE_MODE_MIN:
            videoMode = 1;
            break;
        case BITRATE_MODE_LOW:
            videoMode = 2;
            break;
        case BITRATE_MODE_NORMAL:
            videoMode = 3;
            break;
        case BITRATE_MODE_720P:
            videoMode = 3;
            capatureWidth = 1280;
            capatureHeight = 720;
            is720P = true;
            break;
        default:
            return;
        }
        MtcMdm.Mtc_MdmAnSetBitrateMode(videoMode);
        MtcMdm.Mtc_MdmAnSetResolution(capatureWidth, capatureHeight);
        // Recorded because NORMAL and 720P send the same MtcMdm value; without it getBitrateMode
        // could not tell them apart.
        setCapacityEnabled(CAPTURE_720P_KEY, is720P);
    }

    /**
     * Reads the MtcMdm value back: 1 and 2 map to MIN and LOW, and every other value, 3 included,
     * maps to 720P when the capture flag is true and to NORMAL otherwise.
     */
    public static int getBitrateMode() {
        int mode;

        int videoMode = MtcMdm.Mtc_MdmAnGetBitrateMode();
        switch (videoMode) {
        case 1:
            mode = BITRATE_MODE_MIN;
            break;
        case 2:
            mode = BITRATE_MODE_LOW;
            break;
        default:
            if (getCapacityEnabled(CAPTURE_720P_KEY)) {
                mode = BITRATE_MODE_720P;
            } else {
                mode = BITRATE_MODE_NORMAL;
            }
            break;
        }

        return mode;
    }

    /**
     * A null argument is ignored, so once a view is set this method cannot clear it.
     */
    public static void setCustomView(ViewGroup view) {
        if (view != null) {
            sCustomView = view;
        }
    }

    public static ViewGroup getCustomView() {
        return sCustomView;
    }

    private static ViewGroup sCustomView = null;

    /**
     * 控制部分功能是否可用
     *
     * @param key 能力字符串
     * @param enabled 是否可用
     */
    public static void setCapacityEnabled(String key, boolean enabled) {
        // Null or empty keys are dropped without creating the map.
        if (!TextUtils.isEmpty(key)) {
            if (configMap == null) {
                configMap = new HashMap<String, String>();
            }
            configMap.put(key, String.valueOf(enabled));
        }
    }

    /**
     * @see {@link #setCapacityEnabled(String, boolean)}
     * @param key 能力字符串
     * @return 是否可用
     */
    public static boolean getCapacityEnabled(String key) {
        // Only a stored value reaches Boolean.parseBoolean, which gives true just for "true" in
        // any letter case.
        if (!TextUtils.isEmpty(key) && configMap != null && configMap.containsKey(key)) {
            String enabled = configMap.get(key);
            return Boolean.parseBoolean(enabled);
        }

        // Unset keys default to false, except ORIENTATION_ENABLED_KEY which defaults to true.
        return ORIENTATION_ENABLED_KEY.equals(key);
    }

    /**
     * 设置小视窗大小
     *
     * @param size 屏幕显示区域大小 0.04~0.25
     */
    public static void setSmallViewSize(float size) {
        // Clamps to 0.04..0.25: 0.5 is stored as 0.25 and 0.01 as 0.04. NaN fails both comparisons
        // and is stored as "NaN".
        if (size > 0.25) {
            size = 0.25f;
        } else if (size < 0.04) {
            size = 0.04f;
        }

        if (configMap == null) {
            configMap = new HashMap<String, String>();
        }
        configMap.put(SMALL_VIEW_SIZE, Float.toString(size));
    }

    public static float getSmallViewSize() {
        // Default when no size was ever set; it differs from the 0.04 lower clamp.
        float size = 0.042f;
        if (configMap != null && configMap.containsKey(SMALL_VIEW_SIZE)) {
            String strSize = configMap.get(SMALL_VIEW_SIZE);
            size = Float.valueOf(strSize);
        }
        return size;
    }

    public static void setSmallViewLocate(float x, float y) {
        // Each coordinate is clamped to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.
        if (x > 1.0) {
            x = 1.0f;
        } else if (x < 0) {
            x = 0;
        }
        if (y > 1.0) {
            y = 1.0f;
        } else if (y < 0) {
            y = 0;
        }

        if (configMap == null) {
            configMap = new HashMap<String, String>();
        }
        configMap.put(SMALL_VIEW_X, Float.toString(x));
        configMap.put(SMALL_VIEW_Y, Float.toString(y));
    }

    /**
     * @return String[2], 0 存放 X 坐标，1 存放 Y 坐标；未设置时为空数组
     */
    public static String[] getSmallViewLocate() {
        // Stays empty unless both coordinates are present; setSmallViewLocate always writes the
        // two together.
        String[] pos = {};
        if (configMap != null && configMap.containsKey(SMALL_VIEW_X) && configMap.containsKey(SMALL_VIEW_Y)) {
            String strX = configMap.get(SMALL_VIEW_X);
            String strY = configMap.get(SMALL_VIEW_Y);
            pos = new String[] {
                    strX,
                    strY
            };
        }
        return pos;
    }

    /**
     * 用于设置状态栏图标
     *
     * @param isDrawable 图标是否位于 drawable 目录
     * @param iconName icon文件名
     */
    public static void setNotificationBarIconName(final boolean isDrawable, final String iconName) {
        // The drawable-directory flag is always overwritten, but an empty or null icon name keeps
        // the previous name.
        sIsDrawableDir = isDrawable;
        if (!TextUtils.isEmpty(iconName)) {
            sNotificationBarIconName = iconName;
        }
    }

    public static boolean isDrawableDir() {
        return sIsDrawableDir;
    }

    public static String getNotificationBarIconName() {
        return sNotificationBarIconName;
    }

    /**
     * Unlike the icon name, any value is stored here, null or empty included.
     */
    public static void setBackIntentAction(final String action) {
        sBackIntentAction = action;
    }

    public static String getBackIntentAction() {
        return sBackIntentAction;
    }

    /**
     * Stored independently: the video flag keeps its value even when auto-answer is disabled.
     */
    private static boolean sIsAutoAnswerEnable = false;
    private static boolean sIsAutoAnswerWithVideo = false;
    public static void setAutoAnswer(final boolean enable, final boolean video) {
        sIsAutoAnswerEnable = enable;
        sIsAutoAnswerWithVideo = video;
    }

    public static boolean getIsAutoAnswerEnable() {
        return sIsAutoAnswerEnable;
    }

    public static boolean getIsAutoAnswerWithVideo() {
        return sIsAutoAnswerWithVideo;
    }
}

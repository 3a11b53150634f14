// Stand-in for Justalk cloud SDK (not available here): media settings (bit rate mode, capture size, audio routing).
package com.justalk.cloud.lemon;

import android.media.AudioManager;

public final class MtcMdm {

    private static int sBitrateMode = 3;

    public static int Mtc_MdmGetAndroidAudioMode() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    /** The output device id handed to ZmfAudio.outputStart. */
    public static String Mtc_MdmGetAndroidAudioOutputDevice() {
        return "default";
    }

    public static int Mtc_MdmAnSetBitrateMode(int mode) {
        sBitrateMode = mode;
        return 0;
    }

    public static int Mtc_MdmAnGetBitrateMode() {
        return sBitrateMode;
    }

    /** 0x0 means the default capture size. */
    public static int Mtc_MdmAnSetResolution(int width, int height) {
        return width < 0 || height < 0 ? 1 : 0;
    }
}

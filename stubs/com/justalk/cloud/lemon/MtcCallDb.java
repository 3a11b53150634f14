// Stand-in for Justalk cloud SDK (not available here): call settings kept in memory until the provision is saved.
package com.justalk.cloud.lemon;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Setters store each flag in a shared map, which Mtc_ProfSaveProvision later writes out; a null or
 * empty codec returns 1.
 */
public final class MtcCallDb {

    static final Map<String, Boolean> sSettings = new LinkedHashMap<String, Boolean>();

    private static synchronized int set(String key, boolean value) {
        sSettings.put(key, value);
        return 0;
    }

    public static int Mtc_CallDbSetSdpComp(boolean enable) {
        return set("sdp_comp", enable);
    }

    public static int Mtc_CallDbSetMdmEnable(boolean enable) {
        return set("mdm_enable", enable);
    }

    public static int Mtc_CallDbSetResolutionControl(boolean enable) {
        return set("resolution_control", enable);
    }

    public static int Mtc_CallDbSetVideoCodecEnable(String codec, boolean enable) {
        if (codec == null || codec.length() == 0) {
            return 1;
        }
        return set("codec_" + codec, enable);
    }
}

// Stand-in for Justalk media engine (not available here): audio streams tracked by id, no sound played or recorded.
package com.justalk.cloud.zmf;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class ZmfAudio {

    private static boolean sInitialized;
    private static final Set<String> sOutputs = new HashSet<String>();

    /** 0 on success. */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            return -1;
        }
        sInitialized = true;
        return 0;
    }

    /** Starts output on the device; 0 on success, -1 before initialize or without a device id. */
    public static synchronized int outputStart(String deviceId, int sampleRate, int channels) {
        if (!sInitialized || deviceId == null) {
            return -1;
        }
        sOutputs.add(deviceId);
        return 0;
    }

    public static synchronized void outputStopAll() {
        sOutputs.clear();
    }

    /** No microphone is ever opened here, so there is no input to stop. */
    public static void inputStopAll() {
    }
}

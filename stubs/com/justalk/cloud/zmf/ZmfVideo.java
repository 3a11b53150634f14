// Stand-in for Justalk media engine (not available here): render views and their sources, no frames drawn.
package com.justalk.cloud.zmf;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ZmfVideo {

    private static boolean sInitialized;
    /** Render view -> name of the source shown in it. */
    private static final Map<SurfaceView, String> sSources = new HashMap<SurfaceView, String>();
    private static final Set<SurfaceView> sStarted = new HashSet<SurfaceView>();

    /** 0 on success. */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            return -1;
        }
        sInitialized = true;
        return 0;
    }

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context);
    }

    public static synchronized int renderAdd(SurfaceView view, String source, int angle, int mode) {
        if (!sInitialized || view == null || source == null) {
            return -1;
        }
        sSources.put(view, source);
        return 0;
    }

    public static int renderRotate(SurfaceView view, int angle) {
        if (view == null || angle % 90 != 0) {
            return -1;
        }
        return 0;
    }

    public static synchronized int renderStart(SurfaceView view) {
        if (view == null) {
            return -1;
        }
        sStarted.add(view);
        return 0;
    }

    public static synchronized int renderStop(SurfaceView view) {
        return sStarted.remove(view) ? 0 : -1;
    }

    public static synchronized int renderRemoveAll(SurfaceView view) {
        return sSources.remove(view) != null ? 0 : -1;
    }

    /** No camera is ever opened here, so there is no capture to stop. */
    public static int captureStopAll() {
        return 0;
    }
}

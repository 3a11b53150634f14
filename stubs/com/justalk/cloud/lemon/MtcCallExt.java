// Stand-in for Justalk cloud SDK (not available here): per-call video bit rate / frame rate settings.
package com.justalk.cloud.lemon;

public final class MtcCallExt {

    private MtcCallExt() {
    }

    /** Stores the limits on the call; returns 0, or 1 for an unknown call. */
    public static int Mtc_CallArsSetVideoParm(int callId, int minBitrate, int maxBitrate, int minFramerate, int maxFramerate) {
        MtcCall.Call call = MtcCall.find(callId);
        if (call == null || minBitrate > maxBitrate || minFramerate > maxFramerate) {
            return 1;
        }
        call.videoParm = new int[] {minBitrate, maxBitrate, minFramerate, maxFramerate};
        return 0;
    }
}

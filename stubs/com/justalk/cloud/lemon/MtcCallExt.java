// Stand-in for Justalk cloud SDK (not available here): per-call video bit rate / frame rate settings.
package com.justalk.cloud.lemon;

public final class MtcCallExt {

    /** 0 when the limits fit the call (the stand-in sends no video to limit), 1 for an unknown call or crossed limits. */
    public static int Mtc_CallArsSetVideoParm(int callId, int minBitrate, int maxBitrate, int minFramerate, int maxFramerate) {
        return MtcCall.find(callId) == null || minBitrate > maxBitrate || minFramerate > maxFramerate ? 1 : 0;
    }
}

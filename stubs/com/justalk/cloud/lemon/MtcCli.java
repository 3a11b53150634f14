// Stand-in for Justalk cloud SDK (not available here): client login state.
package com.justalk.cloud.lemon;

public final class MtcCli {

    static final int STATE_NONE = 0;
    static final int STATE_LOGINING = 1;
    static final int STATE_LOGINED = 2;

    static volatile int sState = STATE_NONE;

    /** 0 logged out, 1 logging in, 2 logged in. */
    public static int Mtc_CliGetState() {
        return sState;
    }
}

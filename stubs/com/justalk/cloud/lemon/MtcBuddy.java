// Stand-in for Justalk cloud SDK (not available here): asks for a buddy's login properties.
package com.justalk.cloud.lemon;

public final class MtcBuddy {

    /** 0 when the query was sent, 1 when not logged in; the app takes no answer, so none comes. */
    public static int Mtc_BuddyQueryLoginProperties(long cookie, String uri) {
        return MtcCli.sState != MtcCli.STATE_LOGINED || uri == null ? 1 : 0;
    }
}

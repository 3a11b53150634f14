// Stand-in for Justalk cloud SDK (not available here): builds a user uri from an id type and id.
package com.justalk.cloud.lemon;

public final class MtcUser {

    /** For example type 3 (user name) and "ab12" give "[username:ab12]". */
    public static String Mtc_UserFormUri(int type, String id) {
        String kind;
        switch (type) {
            case 1:
                kind = "phone";
                break;
            case 2:
                kind = "email";
                break;
            case 3:
                kind = "username";
                break;
            default:
                kind = "uid";
                break;
        }
        return "[" + kind + ":" + id + "]";
    }
}

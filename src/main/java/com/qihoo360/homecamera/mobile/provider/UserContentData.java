/*
 * Holds the names a content provider uses for one SQLite table of user records: the authority and
 * MIME types of its URIs, the table and column names, and the integer codes its URI matcher
 * returns. It has only static constants and a private constructor.
 */
package com.qihoo360.homecamera.mobile.provider;

import android.provider.BaseColumns;

public class UserContentData implements BaseColumns {
    /**
     * Every pattern in the provider's matcher uses this authority, so a URI with any other
     * authority matches nothing.
     */
    public static final String AUTHORITY = "com.qihoo360.homecamera.mobile.provider.userprovider";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/user";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/user";

    public static final String TABLE_NAME = "user";

    public static final String COL_ID = "_id";
    
    public static final String COL_Q = "q";
    
    public static final String COL_QID = "qid";
    
    public static final String COL_T = "t";
    
    public static final String COL_U = "u";
    
    public static final String COL_AVATOR_URL = "avator_url";
    
    public static final String COL_NICK_NAME = "nick_name";
    
    public static final String COL_USER_NAME = "user_name";
    
    public static final String COL_SEC_EMAIL = "sec_email";
    
    public static final String COL_PHONE_ZONE = "sec_phone_zone";
    
    public static final String COL_PHONE_NUMBER = "sec_phone_num";
    
    public static final String COL_LOGIN_EMAIL = "login_email";
    
    public static final String COL_AVATOR_FLAG = "avator_flag";
    
    /** avator local**/
    public static final String COL_AVATOR_local = "avator_local";
    
    public static final String COL_SESSION_ID = "session_id";
    
    public static final String COL_PUSH_KEY = "push_key";

    private UserContentData() {
    };

    /**
     * Match codes: USER is the whole table, USERID is one row by numeric _id, and USERNAME is rows
     * by user name. The three values must stay distinct.
     */
    public static final int USER = 1;

    public static final int USERID = 2;

    public static final int USERNAME = 3;
}

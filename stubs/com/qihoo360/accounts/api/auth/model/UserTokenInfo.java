// Stand-in for the 360 account SDK (sign-in service, not available here): the signed-in account and its session (Q/T).
package com.qihoo360.accounts.api.auth.model;

import org.json.JSONObject;

public class UserTokenInfo {

    public String qid;

    /**
     * The account name used to sign in.
     */
    public String u;

    public String q;

    public String t;

    public String mUsername;

    public String mNickname;

    public String mLoginEmail;

    public String mSecPhoneNumber;

    public String mAvatorUrl;

    /**
     * Extra profile data of the account ("head_pic": avatar URL). Not part of the app's JSON.
     */
    public transient JSONObject orgInfo;

    @Override
    public String toString() {
        return "UserTokenInfo{qid=" + qid + ", u=" + u + ", username=" + mUsername + ", nickname="
                + mNickname + ", phone=" + mSecPhoneNumber + ", email=" + mLoginEmail + ", avatar="
                + mAvatorUrl + "}";
    }
}

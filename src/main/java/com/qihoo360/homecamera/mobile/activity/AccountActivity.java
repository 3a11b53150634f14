package com.qihoo360.homecamera.mobile.activity;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

/**
 * Base of the account (sign-in and registration) screens: the client key the 360 account
 * requests are made with.
 */
public class AccountActivity extends BaseActivity {

    /** The app's client id at the account service (the "src" of its account web pages). */
    static final String ACCOUNT_CLIENT_ID = "mpc_pingmuban_and";

    public ClientAuthKey mAuthKey = new ClientAuthKey(ACCOUNT_CLIENT_ID, "", "");
}

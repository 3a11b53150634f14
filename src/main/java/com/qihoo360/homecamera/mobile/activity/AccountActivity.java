package com.qihoo360.homecamera.mobile.activity;

/**
 * Base of the account (sign-in and registration) screens.
 */
public class AccountActivity extends BaseActivity {
}

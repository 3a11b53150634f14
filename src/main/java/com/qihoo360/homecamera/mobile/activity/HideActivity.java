package com.qihoo360.homecamera.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

/**
 * The launcher, also opened by the push notifications: shows nothing and opens the screen the
 * app is at (the user declaration until it is accepted, then sign-in until logged in), handing
 * on its extras.
 */
public class HideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> target;
        if (!Preferences.getUserDeclarationDisplayed()) {
            target = UserDeclarationActivity.class;
        } else {
            target = AccUtil.getInstance().isLogin() ? MainActivity.class : LoginAndRegisterActivity.class;
        }
        Intent intent = new Intent(this, target);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}

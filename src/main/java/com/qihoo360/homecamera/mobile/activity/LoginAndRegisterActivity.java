package com.qihoo360.homecamera.mobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.ui.fragment.NewLoginBeginFragment;

/**
 * Hosts the sign-in screens: the begin screen (mode 0), login (1) and register (2).
 */
public class LoginAndRegisterActivity extends AccountActivity {

    private int mMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_register);
        setMode(0);
    }

    public void setMode(int mode) {
        Fragment fragment;
        switch (mode) {
            default:
                fragment = new NewLoginBeginFragment();
                break;
        }
        mMode = mode;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_register_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Back from login or register leads to the begin screen; back from there leaves.
     */
    public void goBack() {
        if (mMode > 0) {
            setMode(0);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}

package com.qihoo360.homecamera.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.ui.fragment.LoginFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.NewLoginBeginFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.RegisterFragment;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

/**
 * Hosts the sign-in screens: the begin screen (mode 0), login (1) and register (2). Opened with
 * the extra "switch" (after a logout or when the account was signed in elsewhere) it shows the
 * login screen at once, and the reason of a sign-out by push (the extra "error") in a dialog.
 */
public class LoginAndRegisterActivity extends AccountActivity {

    private int mMode = -1;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_register);
        setMode(getIntent().getBooleanExtra("switch", false) ? 1 : 0);
        Head error = new Gson().fromJson(getIntent().getStringExtra("error"), Head.class);
        if (error != null && !TextUtils.isEmpty(error.errorMsg)) {
            CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
            builder.setTitle(error.errorMsg);
            builder.setPositiveButton(R.string.already_know, null);
            builder.show();
        }
    }

    public void setMode(int mode) {
        Fragment fragment;
        switch (mode) {
            case 1:
                fragment = new LoginFragment();
                break;
            case 2:
                fragment = new RegisterFragment();
                break;
            default:
                fragment = new NewLoginBeginFragment();
                break;
        }
        mMode = mode;
        mEditText = null;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_register_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The input field of the shown screen: it gets the focus and the soft keyboard.
     */
    public void setEditText(final EditText editText) {
        mEditText = editText;
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void closeKeyboard() {
        View view = mEditText != null ? mEditText : getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The waiting dialog of a request; hideTipsDialog closes it.
     */
    public void showProgressDialog(String msg) {
        showTipsDialog(msg, R.drawable.icon_loading, 20000, true);
    }

    /**
     * Signed in: keeps the app server's session and push key of the user (a call without a
     * token only moves on), starts the push channel and opens the main screen.
     */
    public void startMainActivity(UserTokenInfo info, String sessionId, String pushKey, String pwd,
                                  String id) {
        hideTipsDialog();
        closeKeyboard();
        if (info != null) {
            AccUtil.getInstance().setSessionIdAndPushKeyAndPwd(sessionId, pushKey, pwd, id);
        }
        startService(new Intent(this, MessageService.class));
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Back from login or register leads to the begin screen; back from there leaves.
     */
    public void goBack() {
        if (mMode > 0) {
            closeKeyboard();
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

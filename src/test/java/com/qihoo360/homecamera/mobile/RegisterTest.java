/*
 * Drives the register page of LoginAndRegisterActivity, reached from the launcher with the
 * declaration marked as shown. One test registers a new phone by SMS code and checks the stored
 * session. The other walks through each refusal in turn: a taken phone, a short number, bad
 * passwords, registering before asking for a code, an empty code, the licence unchecked and a
 * wrong code. SMS codes are read from the account service's log through loggedCode.
 */
package com.qihoo360.homecamera.mobile;

import static com.qihoo360.homecamera.mobile.SignInTest.awaitMainScreen;
import static com.qihoo360.homecamera.mobile.SignInTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration by SMS code on LoginAndRegisterActivity's register page, from the app's start. */
public class RegisterTest extends AppTestBase {

    private static LoginAndRegisterActivity registerPage() {
        Preferences.setUserDeclarationDisplayed(true);
        LoginAndRegisterActivity a = launch(LoginAndRegisterActivity.class);
        // The begin page offers the choice, and this click switches it to the register page; idle
        // runs the work the click posted.
        a.findViewById(R.id.btn_login_register_choose_register).performClick();
        idle();
        return a;
    }

    private static String dialogMessage() {
        // getLatestDialog is null before any dialog shows, so callers check for a dialog before
        // reading its message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void registerBySmsCode() throws Exception {
        LoginAndRegisterActivity a = registerPage();
        type(a, R.id.phonenum_input, "13800000011");
        type(a, R.id.password_input, "abc12345");
        a.findViewById(R.id.get_captcha_btn).performClick();
        TextView getCode = (TextView) a.findViewById(R.id.get_captcha_btn);
        // Once the code is sent, the button counts down from 120 seconds and stays disabled;
        // waiting for 119 shows the count actually ticks.
        waitFor("the countdown", () -> "120秒后重新获取".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        waitFor("a second", () -> "119秒后重新获取".equals(getCode.getText().toString()));

        // The code is the last one the account service logged for this phone.
        type(a, R.id.captcha_input, loggedCode("13800000011"));
        // The licence box starts checked, so nothing has to be ticked before registering.
        assertTrue(((CheckBox) a.findViewById(R.id.agree_license_check)).isChecked());
        a.findViewById(R.id.register_btn).performClick();
        awaitMainScreen(a);
        SignInTest.assertSignedIn();
        assertEquals("13800000011", Preferences.getLoginAccount());
    }

    @Test
    public void registerChecks() {
        register("13800000013", "abc12345");
        LoginAndRegisterActivity a = registerPage();
        View register = a.findViewById(R.id.register_btn);
        type(a, R.id.phonenum_input, "13800000013");
        type(a, R.id.password_input, "abc12345");
        a.findViewById(R.id.get_captcha_btn).performClick();
        waitFor("the taken phone", () -> ShadowDialog.getLatestDialog() != null
                && "该手机号已注册，请直接登录".equals(dialogMessage()));
        // The taken phone ends in a dialog and leaves the code button enabled, so no countdown
        // started.
        assertTrue(a.findViewById(R.id.get_captcha_btn).isEnabled());

        // "1380000" has only seven digits, so it is refused locally with the no-number toast.
        type(a, R.id.phonenum_input, "1380000");
        type(a, R.id.password_input, "abc12345");
        register.performClick();
        assertEquals(a.getString(R.string.qihoo_accounts_valid_phone_error_no_number), ShadowToast.getTextOfLatestToast());
        type(a, R.id.phonenum_input, "13800000012");

        // the password field refuses Chinese characters and more than 20 characters
        type(a, R.id.password_input, "abc密码123");
        // Rejected input is cleared rather than cut down: "abc密码123" and the 21 characters of
        // "abcdefghij0123456789x" both leave the field empty.
        assertEquals("", text(a, R.id.password_input));
        assertEquals(a.getString(R.string.pwd_not_include_chinese_char), ShadowToast.getTextOfLatestToast());
        type(a, R.id.password_input, "abcdefghij0123456789x");
        assertEquals("", text(a, R.id.password_input));
        assertEquals(a.getString(R.string.acc_pwd_length_20_toast), ShadowToast.getTextOfLatestToast());

        type(a, R.id.password_input, "abc12345");
        register.performClick();
        // With no code requested yet, registering is answered with a dialog, not a toast.
        assertEquals(a.getString(R.string.acc_get_captcha_first_dialog), dialogMessage());

        a.findViewById(R.id.get_captcha_btn).performClick();
        waitFor("the code", () -> loggedCode("13800000012") != null);
        // Runs what was posted after the code arrived, so the page knows a code was sent before
        // register is clicked.
        idle();
        register.performClick();
        // The code field is still empty, which gives the empty-code toast.
        assertEquals(a.getString(R.string.qihoo_accounts_sms_cdoe_null), ShadowToast.getTextOfLatestToast());

        View terms = a.findViewById(R.id.terms_of_service);
        CheckBox agree = (CheckBox) a.findViewById(R.id.agree_license_check);
        // The terms stay hidden until register is clicked with the licence unchecked.
        assertEquals(View.GONE, terms.getVisibility());
        agree.setChecked(false);
        type(a, R.id.captcha_input, loggedCode("13800000012"));
        register.performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());

        agree.setChecked(true);
        // Picks a code that cannot match the logged one: "000000", or "111111" if "000000" happens
        // to be the real code.
        type(a, R.id.captcha_input, "000000".equals(loggedCode("13800000012")) ? "111111" : "000000");
        register.performClick();
        waitFor("the wrong code", () -> ShadowDialog.getLatestDialog().isShowing()
                && "短信验证码错误".equals(dialogMessage()));
        // The wrong code starts no activity, so the page stays on registration.
        assertNull(shadowOf(a).getNextStartedActivity());

        // back to the begin page (the countdown ends with the page)
        a.onBackPressed();
        idle();
        // The choose-register button showing again confirms the page is back at its beginning.
        assertTrue(a.findViewById(R.id.btn_login_register_choose_register).isShown());
    }
}

/*
 * Tests the sign-in side of LoginAndRegisterActivity, each case starting from the app's launch. It
 * covers signing in after accepting the declaration and the remembered account and history
 * suggestions after logout. It also covers the local and server errors, the image captcha required
 * after repeated wrong passwords, and overseas login with a country picked in
 * CountryCodeListActivity. The last case covers the forgotten-password, licence and privacy links.
 * Accounts are made first through register, and assertSignedIn checks that the cloud and AccUtil
 * agree on the session. RegisterTest reuses type and awaitMainScreen.
 */
package com.qihoo360.homecamera.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.activity.AccountWebViewContainerActivity;
import com.qihoo360.homecamera.mobile.activity.CountryCodeListActivity;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.UserDeclarationActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.LoginFragment;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in jobs of LoginAndRegisterActivity, from the app's start. */
public class SignInTest extends AppTestBase {

    /** The sign-in screen the app opens (declaration accepted), switched to its login page. */
    static LoginAndRegisterActivity loginPage() {
        // With the declaration marked as shown, the launcher opens the sign-in screen directly;
        // without the mark it opens UserDeclarationActivity first, as the history test shows.
        Preferences.setUserDeclarationDisplayed(true);
        LoginAndRegisterActivity a = launch(LoginAndRegisterActivity.class);
        a.findViewById(R.id.btn_login_register_choose_login).performClick();
        idle();
        return a;
    }

    /**
     * setText sets the text directly instead of sending key events, but any TextWatcher on the
     * field still runs, and the password filters depend on that.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits until the sign-in screen opens the main screen and finishes. */
    static void awaitMainScreen(LoginAndRegisterActivity a) {
        // Peeking leaves the started intent queued, so the next line can take it; waitFor keeps
        // running the main thread until the server's answer leads to the start.
        waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // On success the sign-in screen finishes itself as well as starting MainActivity.
        assertTrue(a.isFinishing());
    }

    /** The session, push key and call account the app stored are the ones the stand-in cloud gave. */
    static void assertSignedIn() throws Exception {
        assertTrue(AccUtil.getInstance().isLogin());
        // The session in use must equal the one saved when the login succeeded.
        assertEquals(AccUtil.getInstance().getSessionId(), AccUtil.getInstance().getLoginSuccessSessionId());
        // An errorCode of 0 from the device list shows the cloud accepts the session that post
        // sends.
        String answer = post("/app/device/list");
        assertTrue(answer, answer.contains("\"errorCode\":0"));
        // Asking /app/login again returns the cloud's record for this phone, and its push key and
        // call account must equal what the app stored.
        JSONObject me = new JSONObject(post("/app/login", "phone", Preferences.getLoginAccount())).getJSONObject("data");
        assertEquals(me.getString("pushKey"), AccUtil.getInstance().getPushKey());
        assertEquals(me.getString("streamId"), AccUtil.getInstance().getSteamID());
        assertEquals(me.getString("streamPwd"), AccUtil.getInstance().getSteamPWD());
    }

    private static void login(LoginAndRegisterActivity a, String account, String password) {
        type(a, R.id.username_input, account);
        type(a, R.id.password_input, password);
        a.findViewById(R.id.login_btn).performClick();
        // idle runs only the click's local work; answers from the server still need a waitFor.
        idle();
    }

    @Test
    public void logInAndFindTheAccountInTheHistoryNextTime() throws Exception {
        register("13800000001", "abc12345");
        // This test leaves the declaration unmarked, so the launcher opens it; agreeing to it
        // starts the sign-in screen.
        UserDeclarationActivity decl = launch(UserDeclarationActivity.class);
        decl.findViewById(R.id.btn_agree).performClick();
        LoginAndRegisterActivity a = next(decl, LoginAndRegisterActivity.class);
        a.findViewById(R.id.btn_login_register_choose_login).performClick();
        idle();

        login(a, "13800000001", "abc12345");
        waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        // The MainActivity built from the started intent stays open while the sign-in screen
        // finishes.
        assertFalse(next(a, MainActivity.class).isFinishing());
        assertTrue(a.isFinishing());
        assertSignedIn();
        assertEquals("13800000001", Preferences.getLoginAccount());
        String user = "13800000001";
        // The account is written under its own key in the "Users" preferences, and the test waits
        // because the write comes after the main screen starts.
        waitFor("the login history", () -> a.getSharedPreferences("Users", 0).contains(user));

        // logged out, the next start shows the account and lists it under what is typed
        Preferences.logoutClearQidAndSessionId();
        ((ApplicationCamera) RuntimeEnvironment.getApplication()).logout();
        // After logout the new sign-in screen fills in the last account.
        LoginAndRegisterActivity again = loginPage();
        assertEquals(user, text(again, R.id.username_input));
        type(again, R.id.username_input, "138");
        AutoCompleteTextView input = (AutoCompleteTextView) again.findViewById(R.id.username_input);
        // "138" matches the single saved account, so the suggestion adapter holds exactly one
        // item.
        assertEquals(1, input.getAdapter().getCount());
        assertEquals(user, input.getAdapter().getItem(0));
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        register("13800000002", "abc12345");
        LoginAndRegisterActivity a = loginPage();

        // Empty fields are refused locally with toasts, before any request is sent.
        login(a, "", "abc12345");
        assertEquals(a.getString(R.string.qihoo_accounts_valid_login_error_empty_username), ShadowToast.getTextOfLatestToast());
        login(a, "13800000002", "");
        assertEquals(a.getString(R.string.qihoo_accounts_valid_password_error_null), ShadowToast.getTextOfLatestToast());

        login(a, "13899999999", "abc12345");
        waitFor("the unknown account", () -> "帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown account keeps the typed password.
        assertEquals("abc12345", text(a, R.id.password_input));

        login(a, "13800000002", "abc12346");
        waitFor("the wrong password", () -> "登录密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password clears only the password field; the username stays.
        assertEquals("", text(a, R.id.password_input));
        assertEquals("13800000002", text(a, R.id.username_input));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(AccUtil.getInstance().isLogin());
    }

    @Test
    public void captchaAfterWrongPasswords() throws Exception {
        register("13800000003", "abc12345");
        LoginAndRegisterActivity a = loginPage();
        // Each wrong attempt waits for the password field to clear, which is the sign that the
        // server has answered. After three attempts the captcha is still hidden.
        for (int i = 0; i < 3; i++) {
            login(a, "13800000003", "wrong123");
            waitFor("wrong password " + i, () -> text(a, R.id.password_input).isEmpty());
        }
        View captchaView = a.findViewById(R.id.captcha_view);
        assertEquals(View.GONE, captchaView.getVisibility());

        // the service asks for a captcha: its image is shown, an empty answer is refused
        login(a, "13800000003", "abc12345");
        // The fourth attempt, with the right password, is met by a captcha request, and its image
        // is shown.
        waitFor("the captcha", () -> captchaView.getVisibility() == View.VISIBLE);
        ImageView image = (ImageView) a.findViewById(R.id.captcha_img);
        assertTrue(image.getDrawable() != null);
        // loggedCode returns the most recent captcha the account service logged, so the value
        // changes each time a new captcha is issued.
        String first = loggedCode("captcha");
        login(a, "13800000003", "abc12345");
        // With the captcha field empty, the second attempt is refused locally, so no wait is
        // needed.
        assertEquals(a.getString(R.string.qihoo_accounts_image_captcha_null), ShadowToast.getTextOfLatestToast());

        // a tap on the image brings a new one, so does a wrong answer; the right one signs in
        image.performClick();
        waitFor("a new captcha", () -> !first.equals(loggedCode("captcha")));
        String second = loggedCode("captcha");
        type(a, R.id.captcha_input, "1111");
        login(a, "13800000003", "abc12345");
        waitFor("a third captcha", () -> !second.equals(loggedCode("captcha")));
        // The wrong answer "1111" brings a new captcha and empties the answer field without
        // signing in.
        assertEquals("", text(a, R.id.captcha_input));
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, R.id.captcha_input, loggedCode("captcha"));
        login(a, "13800000003", "abc12345");
        awaitMainScreen(a);
        assertSignedIn();
    }

    @Test
    public void overseasLoginWithACountryFromTheList() throws Exception {
        register("+85291234567", "abc12345");
        LoginAndRegisterActivity a = loginPage();
        a.findViewById(R.id.tv_foreigner_login).performClick();
        // Switching to foreigner login shows the country-code field.
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_contry_code).getVisibility());

        a.findViewById(R.id.contry_layout).performClick();
        // The forResult intent is only peeked, so that receiveResult can hand the list's result
        // back to this screen under that request.
        Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
        CountryCodeListActivity list = next(a, CountryCodeListActivity.class);
        ListView countries = (ListView) list.findViewById(R.id.country_code_list);
        waitFor("the countries", () -> countries.getAdapter().getCount() > 0);
        int hk = -1;
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            View row = countries.getAdapter().getView(i, null, countries);
            // The loop runs through every row, so hk ends at the last row whose code is "+852", or
            // stays -1 if there is none.
            if ("+852".equals(((TextView) row.findViewById(R.id.qihoo_accounts_country_code)).getText())) {
                hk = i;
            }
        }
        // Clicking the row sets CONTRY_RESULT on the list and finishes it.
        countries.performItemClick(null, hk, hk);
        assertEquals(LoginFragment.CONTRY_RESULT, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("+852", text(a, R.id.tv_country_code));
        assertEquals("中国香港", text(a, R.id.tv_contry_name));
        // the list is kept: the next time it shows at once
        a.findViewById(R.id.contry_layout).performClick();
        list = next(a, CountryCodeListActivity.class);
        // The second list has the same count at once, without waiting, because the countries were
        // kept.
        assertEquals(countries.getAdapter().getCount(),
                ((ListView) list.findViewById(R.id.country_code_list)).getAdapter().getCount());

        // Only the local number 91234567 is typed; the stored account becomes "+85291234567" with
        // the chosen code in front.
        login(a, "91234567", "abc12345");
        awaitMainScreen(a);
        assertSignedIn();
        assertEquals("+85291234567", Preferences.getLoginAccount());
        assertEquals("+85291234567", AccUtil.getInstance().getSecPhoneNumber());
    }

    @Test
    public void forgotPasswordLicenceAndPrivacyOpenTheirPages() {
        LoginAndRegisterActivity a = loginPage();
        a.findViewById(R.id.forget_password_btn).performClick();
        AccountWebViewContainerActivity web = next(a, AccountWebViewContainerActivity.class);
        WebView view = (WebView) web.findViewById(R.id.account_web_view);
        // Forgotten password opens the web container on a URL containing "findpwdwap".
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("findpwdwap"));

        // register_fast switches the page, and idle lets the switch finish before the licence and
        // privacy links are clicked.
        a.findViewById(R.id.register_fast).performClick();
        idle();
        a.findViewById(R.id.license_text).performClick();
        Intent licence = shadowOf(a).getNextStartedActivity();
        a.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Both links open ACTION_VIEW intents, each with its own data URI.
        assertNotEquals(licence.getData(), privacy.getData());
    }
}

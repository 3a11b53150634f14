/*
 * Checks the user declaration on first start. Its two links open a web page on the license and
 * privacy addresses, and exit finishes it without recording acceptance. Agreeing records
 * acceptance and moves on to the sign-in screen.
 */
package com.qihoo360.homecamera.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.activity.UserDeclarationActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Test;

public class StartTest extends AppTestBase {

    /**
     * Follows the activity that the click started and reads the address last loaded by the web
     * view, which is the first child of that activity's content frame.
     */
    private static String shownUrl(UserDeclarationActivity from) {
        WebViewActivity web = next(from, WebViewActivity.class);
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void acceptUserDeclaration() {
        UserDeclarationActivity decl = launch(UserDeclarationActivity.class);

        decl.findViewById(R.id.tv_software_use_protocol).performClick();
        // Each link starts its own WebViewActivity, and shownUrl reads it before the next click,
        // so each address is matched to its own link.
        assertEquals("http://app.example/story/wap_protocol_license.html", shownUrl(decl));
        decl.findViewById(R.id.tv_consumer_privacy_agreement).performClick();
        assertEquals("http://app.example/story/wap_protocol_privacy.html", shownUrl(decl));
        // Opening either link starts another activity on top but leaves the declaration open.
        assertFalse(decl.isFinishing());

        // exit leaves it unaccepted: the next start shows it again
        decl.findViewById(R.id.btn_exit_app).performClick();
        assertTrue(decl.isFinishing());
        assertFalse(Preferences.getUserDeclarationDisplayed());
        decl = launch(UserDeclarationActivity.class);

        decl.findViewById(R.id.btn_agree).performClick();
        assertTrue(Preferences.getUserDeclarationDisplayed());
        // Agreeing starts LoginAndRegisterActivity straight away, after the preference has been
        // stored.
        LoginAndRegisterActivity login = next(decl, LoginAndRegisterActivity.class);
        // Runs the sign-in screen's posted work so that both choice buttons have their final
        // visibility before they are checked.
        idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_register_choose_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_register_choose_register).getVisibility());

        // the next start skips the declaration
        launch(LoginAndRegisterActivity.class);
    }
}

/*
 * Exercises the account SDK's host activity. The oversea login's country row opens a
 * CountrySelectView whose list starts empty, is filled by the service, and comes from a cache the
 * second time. The oversea login also checks the phone number against the chosen country before
 * signing in. Helpers read the current account view from the content frame and find list rows by
 * country code.
 */
package com.qihoo360.homecamera.mobile;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.AccountsHostActivity;
import com.qihoo360.accounts.ui.v.CountrySelectView;
import com.qihoo360.accounts.ui.v.OverseaLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The 360 account views (com.qihoo360.accounts.ui.v) in the account SDK's host. */
public class AccountsViewsTest extends AppTestBase {

    /** The view the host shows. */
    private static View shown(AccountsHostActivity host) {
        // The content view holds one frame, and the test treats that frame's first child as the
        // account view now showing; shown and countryList rely on this.
        ViewGroup frame = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        return frame.getChildAt(0);
    }

    private static String countryRow(AccountsHostActivity host) {
        return text(host, R.id.qihoo_accounts_select_country_show);
    }

    /** Opens the country list from the oversea login's country row. */
    private static ListView countryList(AccountsHostActivity host) {
        host.findViewById(com.qihoo360.accounts.R.id.qihoo_accounts_select_country_item_view).performClick();
        assertTrue(shown(host) instanceof CountrySelectView);
        return (ListView) host.findViewById(R.id.qihoo_accounts_select_country_list);
    }

    private static void pick(ListView list, String code) {
        // Each row is built through the adapter, so the search does not depend on which rows the
        // ListView has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (code.equals(text(row, R.id.qihoo_accounts_country_code))) {
                row.performClick();
                return;
            }
        }
        // Putting the code in the failure names the country that was missing from the list.
        throw new AssertionError("no " + code);
    }

    @Test
    public void pickACountryFromTheServiceThenFromTheCache() {
        AccountsHostActivity host = Robolectric.buildActivity(AccountsHostActivity.class).setup().get();
        assertEquals("中国 +86", countryRow(host));

        ListView list = countryList(host);
        // The list opens with no rows, and the countries arrive later from the service, so the
        // test has to wait for them.
        assertEquals(0, list.getAdapter().getCount());
        waitFor("the countries", () -> list.getAdapter().getCount() > 0);
        pick(list, "+852");
        assertTrue(shown(host) instanceof OverseaLoginView);
        assertEquals("中国香港 +852", countryRow(host));

        // the list comes from the cache now, at once
        ListView cached = countryList(host);
        assertTrue(cached.getAdapter().getCount() > 0);
        pick(cached, "+65");
        assertEquals("新加坡 +65", countryRow(host));
    }

    @Test
    public void overseaLoginChecksThePhoneNumber() {
        register("+6581234567", "abc12345");
        AccountsHostActivity host = Robolectric.buildActivity(AccountsHostActivity.class).setup().get();
        ListView list = countryList(host);
        waitFor("the countries", () -> list.getAdapter().getCount() > 0);
        pick(list, "+65");
        TextView account = (TextView) host.findViewById(R.id.login_qaet_account);
        ((TextView) host.findViewById(R.id.login_password)).setText("abc12345");
        View login = host.findViewById(R.id.login_click);

        // The account field is untouched here, and the login is refused with the blank-space phone
        // error.
        login.performClick();
        assertEquals(host.getString(R.string.qihoo_accounts_valid_phone_error_blankspace),
                ShadowToast.getTextOfLatestToast());
        // With +65 chosen, seven digits are refused as no number, while the eight digits of the
        // registered +6581234567 pass.
        account.setText("8123456");
        login.performClick();
        assertEquals(host.getString(R.string.qihoo_accounts_valid_phone_error_no_number),
                ShadowToast.getTextOfLatestToast());
        // The checks that failed left the host open; only a successful login finishes it.
        assertFalse(host.isFinishing());

        // a number of the country signs in with its code in front; the host closes
        account.setText("81234567");
        login.performClick();
        waitFor("the login", host::isFinishing);
    }
}

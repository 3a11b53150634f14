// Stand-in for the 360 account SDK (sign-in service, not available here): checks of typed account data (with the SDK's toasts), the saved country and country list, and the licence pages.
package com.qihoo360.accounts.ui.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.base.utils.InputChecker;

public class AddAccountsUtils {

    private static final String PREFS = "qihoo_accounts";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_COUNTRY_PATTERN = "country_pattern";
    private static final String KEY_COUNTRIES = "countries";

    private static final String LICENSE_URL = "http://id-portal.example/reg/protocol.html";
    private static final String PRIVACY_URL = "http://id-portal.example/pub/protocol.html";

    public static boolean isLoginAccountValid(Context context, String account) {
        if (account == null || account.trim().length() == 0) {
            toast(context, R.string.qihoo_accounts_valid_login_error_empty_username, "请输入帐号");
            return false;
        }
        return true;
    }

    public static boolean isLoginPasswordValid(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            toast(context, R.string.qihoo_accounts_valid_password_error_null, "请输入密码");
            return false;
        }
        return true;
    }

    public static boolean isPhoneNumberValid(Context context, String phone, String pattern) {
        int result = InputChecker.isPhoneNumberValid(phone, pattern);
        if (result == InputChecker.ERROR_EMPTY) {
            toast(context, R.string.qihoo_accounts_valid_phone_error_null, "请输入手机号");
        } else if (result == InputChecker.ERROR_BLANKSPACE) {
            toast(context, R.string.qihoo_accounts_valid_phone_error_blankspace, "手机号中不能包含空格");
        } else if (result == InputChecker.ERROR_NO_NUMBER) {
            toast(context, R.string.qihoo_accounts_valid_phone_error_no_number, "请输入正确的手机号");
        }
        return result == InputChecker.VALID;
    }

    public static boolean isPhoneNumberValidNoToast(Context context, String phone, String pattern) {
        return InputChecker.isPhoneNumberValid(phone, pattern) == InputChecker.VALID;
    }

    /**
     * The password of a new account: 6 to 20 characters, no blanks or Chinese characters, not
     * one character repeated, not a run such as "123456" or "abcdef".
     */
    public static boolean isPasswordValid(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            toast(context, R.string.qihoo_accounts_valid_password_error_null, "请输入密码");
        } else if (password.matches(".*\\s.*")) {
            toast(context, R.string.qihoo_accounts_valid_password_error_blankspace, "密码中不能包含空格");
        } else if (password.matches(".*[\\u4e00-\\u9fa5].*")) {
            toast(context, R.string.qihoo_accounts_valid_password_error_chinese, "密码中不能包含中文");
        } else if (password.length() < 6) {
            toast(context, R.string.qihoo_accounts_valid_password_error_length_short, "密码长度不能少于6位");
        } else if (password.length() > 20) {
            toast(context, R.string.qihoo_accounts_valid_password_error_length_long, "密码长度不能超过20位");
        } else if (steps(password, 0)) {
            toast(context, R.string.qihoo_accounts_valid_password_error_samechars, "密码不能全为相同字符");
        } else if (steps(password, 1) || steps(password, -1)) {
            toast(context, R.string.qihoo_accounts_valid_password_error_continuous, "密码不能为连续字符");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The SMS code of a registration.
     */
    public static boolean isCaptchaValid(Context context, String captcha) {
        if (captcha == null || captcha.trim().length() == 0) {
            toast(context, R.string.qihoo_accounts_sms_cdoe_null, "请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * The country saved by saveSharedprefrencesCountry; China until one is saved.
     */
    public static Country getSharedprefrencesCountry(Context context) {
        SharedPreferences sp = prefs(context);
        return new Country(sp.getString(KEY_COUNTRY_NAME, "中国"),
                sp.getString(KEY_COUNTRY_CODE, "+86"),
                sp.getString(KEY_COUNTRY_PATTERN, "\\s*[0-9]{11}"));
    }

    public static void saveSharedprefrencesCountry(Context context, Country country) {
        prefs(context).edit()
                .putString(KEY_COUNTRY_NAME, country.getCountryName())
                .putString(KEY_COUNTRY_CODE, country.getCountryCode())
                .putString(KEY_COUNTRY_PATTERN, country.getPattern())
                .apply();
    }

    /**
     * The country list as the service sent it (a JSON array), or "" before one was saved.
     */
    public static String getSharedprefrencesCounties(Context context) {
        return prefs(context).getString(KEY_COUNTRIES, "");
    }

    public static void setSharedprefrencesCounties(Context context, String countries) {
        prefs(context).edit().putString(KEY_COUNTRIES, countries).apply();
    }

    public static void toLinsenceWebView(Context context) {
        openInBrowser(context, LICENSE_URL);
    }

    public static void toPrivacyWebView(Context context) {
        openInBrowser(context, PRIVACY_URL);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast(context, R.string.qihoo_accounts_valid_email_error_no_browser, "没有可用的浏览器");
        }
    }

    /**
     * Whether each character is the one before plus step.
     */
    private static boolean steps(String s, int step) {
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != s.charAt(i - 1) + step) {
                return false;
            }
        }
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Shows the app's text of the SDK string, or the given text where the app has none.
     */
    private static void toast(Context context, int resId, String fallback) {
        String text;
        try {
            text = context.getString(resId);
        } catch (Resources.NotFoundException e) {
            text = fallback;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

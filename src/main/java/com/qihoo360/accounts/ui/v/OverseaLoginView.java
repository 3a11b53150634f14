/*
 * LoginView variant that signs in with a phone number plus a chosen country. At inflation it shows
 * the country item view, switches the account field to phone input without autocomplete, and caps
 * it at 20 characters. The pattern from mCountryItemView drives validation, and the submitted
 * username is the country code prefixed to the typed number. It exposes its container through
 * IQihooAccountsParentView, so a country item that finds this view as its parent can open the
 * country list.
 */
package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.base.utils.InputChecker;
import com.qihoo360.accounts.ui.i.IQihooAccountsParentView;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.accounts.ui.model.Country;

public class OverseaLoginView extends LoginView  implements IQihooAccountsParentView {
    public OverseaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showCountryItemView();
        title.setText(R.string.qihoo_accounts_login_oversea_title);
        mAccountEdit.setHintText(R.string.qihoo_accounts_oversea_login_account_hint);
        mAccountEdit.setEnableAutoComplete(false);
        mAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mAccountEdit.setMaxTextLength(20);
    }

    @Override
    public IContainer getContainer() {
        return mContainer;
    }

    @Override
    protected String getNumberPattern() {
        return mCountryItemView.getPattern();
    }

    @Override
    protected void setAccountText(String text) {
        Country c = AddAccountsUtils.getSharedprefrencesCountry(getContext());
        // Prefilled text is accepted only when isPhoneNumberValid returns 0 against the stored
        // country's pattern; otherwise the field is left as it was.
        if (InputChecker.isPhoneNumberValid(text, c.getPattern()) == 0) {
            super.setAccountText(text);
        }
    }

    @Override
    protected boolean validateUserName(Context context, String username) {
        // The no-toast check lets this method choose its own message: the blank-entry text for
        // empty input and the no-number text otherwise.
        final boolean isValidate = AddAccountsUtils.isPhoneNumberValidNoToast(context, username,
                mCountryItemView.getPattern());
        if (!isValidate) {
            String tips;
            if (TextUtils.isEmpty(username)) {
                tips = context.getString(R.string.qihoo_accounts_valid_phone_error_blankspace);
            } else {
                tips = context.getString(R.string.qihoo_accounts_valid_phone_error_no_number);
            }
            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
        }
        return isValidate;
    }

    @Override
    protected String getUsername() {
        String username = super.getUsername();
        // When the country item is hidden, getCountryCode falls back to "+86", so typed
        // 13800000000 becomes "+8613800000000".
        return mCountryItemView.getCountryCode() + username;
    }
}

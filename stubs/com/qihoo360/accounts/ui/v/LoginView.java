// Stand-in for the 360 account SDK (sign-in service, not available here): the base login view (account, password, country row, login button).
package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

import org.json.JSONObject;

/**
 * An inflated login layout whose button checks that the trimmed account is not blank and the
 * password is not empty, then starts a Login with the container's auth key and looper, sending
 * getUsername() and the password. setContainer must be called before any click, since both the
 * click and the success callback use the container. On success the container goes back to the
 * previous view; errors and captcha requests only show toasts. Subclasses may override
 * validateUserName and getUsername, and may show or hide the country row that supplies the phone
 * pattern.
 */
public class LoginView extends LinearLayout implements View.OnClickListener {

    protected IContainer mContainer;
    protected TextView title;
    protected AccountEditText mAccountEdit;
    protected SelectCountriesItemView mCountryItemView;
    private EditText mPasswordEdit;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.qihoo_accounts_top_title);
        mAccountEdit = (AccountEditText) findViewById(R.id.login_qaet_account);
        mPasswordEdit = (EditText) findViewById(R.id.login_password);
        mCountryItemView = (SelectCountriesItemView) findViewById(
                R.id.qihoo_accounts_select_country_item_view);
        findViewById(R.id.login_click).setOnClickListener(this);
    }

    public void setContainer(IContainer container) {
        mContainer = container;
    }

    protected void hidenCountyrItemView() {
        mCountryItemView.setVisibility(View.GONE);
    }

    protected void showCountryItemView() {
        mCountryItemView.setVisibility(View.VISIBLE);
        mCountryItemView.setParentView(this);
    }

    /**
     * The pattern a phone number in the account field must match.
     */
    protected String getNumberPattern() {
        return mCountryItemView.getPattern();
    }

    protected void setAccountText(String text) {
        mAccountEdit.setText(text);
    }

    protected boolean validateUserName(Context context, String username) {
        return AddAccountsUtils.isLoginAccountValid(context, username);
    }

    /**
     * The account name sent to the service.
     */
    protected String getUsername() {
        return mAccountEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_click) {
            String password = mPasswordEdit.getText().toString();
            if (validateUserName(getContext(), mAccountEdit.getText().toString().trim())
                    && AddAccountsUtils.isLoginPasswordValid(getContext(), password)) {
                new Login(getContext(), mContainer.getClientAuthKey(), mContainer.getLooper(),
                        mLoginListener).login(getUsername(), password, "", "", false, "q");
            }
        }
    }

    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Failures are shown as toasts; on success the container goes back to the view before.
     */
    private final ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onLoginSuccess(UserTokenInfo userTokenInfo) {
            mContainer.backAddAccountsView();
        }

        @Override
        public void onLoginError(int errorType, int errorCode, String errorMessage,
                JSONObject errorDetail) {
            toast(errorMessage);
        }

        @Override
        public void onLoginNeedDynaminPwd(int errorType, String token, JSONObject errorDetail) {
        }

        @Override
        public void onLoginNeedEmailActive(String email, String jsonString) {
        }

        @Override
        public void onRegNeedCaptcha() {
            toast("请输入验证码");
        }

        @Override
        public void onRegWrongCaptcha() {
            toast("验证码错误");
        }
    };

    /**
     * The account field: an auto-complete field whose completion can be switched off.
     */
    public static class AccountEditText extends AutoCompleteTextView {

        private boolean mAutoComplete = true;

        public AccountEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setHintText(int resId) {
            setHint(resId);
        }

        public void setEnableAutoComplete(boolean enable) {
            mAutoComplete = enable;
        }

        public void setMaxTextLength(int length) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }

        @Override
        public boolean enoughToFilter() {
            return mAutoComplete && super.enoughToFilter();
        }
    }
}

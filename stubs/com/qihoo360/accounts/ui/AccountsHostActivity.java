// Stand-in for the 360 account SDK (sign-in service, not available here): the plain host (IContainer) of the accounts views: it shows one view at a time as the views ask (10 oversea login, 9 country list) and goes back to the one before; back from the first view closes it.
package com.qihoo360.accounts.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.v.CountrySelectView;
import com.qihoo360.accounts.ui.v.IContainer;
import com.qihoo360.accounts.ui.v.LoginView;
import com.qihoo360.accounts.ui.v.SelectCountriesItemView;

import java.util.ArrayList;
import java.util.List;

public class AccountsHostActivity extends Activity implements IContainer {

    /**
     * The view shown first (an int of showAddAccountsView); the oversea login by default.
     */
    public static final String EXTRA_PAGE = "page";

    private final ClientAuthKey mAuthKey = new ClientAuthKey("accounts", "", "");
    private final List<View> mShown = new ArrayList<View>();
    private FrameLayout mFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrame = new FrameLayout(this);
        setContentView(mFrame);
        showAddAccountsView(getIntent().getIntExtra(EXTRA_PAGE, 10));
    }

    @Override
    public ClientAuthKey getClientAuthKey() {
        return mAuthKey;
    }

    @Override
    public Looper getLooper() {
        return getMainLooper();
    }

    /**
     * Only the oversea login (10) and the country list (9) are here; other pages show nothing.
     */
    @Override
    public void showAddAccountsView(int page) {
        View view;
        if (page == 9) {
            view = getLayoutInflater().inflate(R.layout.qihoo_accounts_select_countries_view, mFrame, false);
            ((CountrySelectView) view).setContainer(this);
        } else if (page == 10) {
            view = getLayoutInflater().inflate(R.layout.qihoo_accounts_oversea_login_view, mFrame, false);
            ((LoginView) view).setContainer(this);
        } else {
            return;
        }
        mShown.add(view);
        mFrame.removeAllViews();
        mFrame.addView(view);
    }

    /**
     * The view before shows again, its country row reread (a country may have been picked).
     */
    @Override
    public void backAddAccountsView() {
        mShown.remove(mShown.size() - 1);
        mFrame.removeAllViews();
        if (mShown.isEmpty()) {
            finish();
            return;
        }
        View view = mShown.get(mShown.size() - 1);
        mFrame.addView(view);
        View country = view.findViewById(R.id.qihoo_accounts_select_country_item_view);
        if (country != null) {
            ((SelectCountriesItemView) country).updateCountryInfo();
        }
    }

    /**
     * Handed to the country list shown last.
     */
    @Override
    public void setSelectCountryCallBack(CountrySelectView.OnCountryItemClickListener callback) {
        View view = mShown.get(mShown.size() - 1);
        if (view instanceof CountrySelectView) {
            ((CountrySelectView) view).setOnCountryItemClickListener(callback);
        }
    }

    @Override
    public boolean getIsNeedUpSmsRegister() {
        return false;
    }

    @Override
    public void onBackPressed() {
        backAddAccountsView();
    }
}

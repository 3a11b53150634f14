/*
 * A clickable row that shows the chosen country's name and code, read from shared preferences.
 * Tapping it looks for a parent implementing IQihooAccountsParentView, asks that parent's
 * container to show screen 9, and registers this view as the country callback. onCountryClick
 * keeps the new country in memory and saves it to preferences. getCountryCode and getPattern
 * return the selected country's values, or fixed fallbacks while the row is hidden.
 */
package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.ui.i.IQihooAccountsParentView;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.accounts.ui.model.Country;

public class SelectCountriesItemView extends RelativeLayout implements View.OnClickListener,
        CountrySelectView.OnCountryItemClickListener {

    private TextView mCountryCode;
    /**
     * Loaded in onFinishInflate; getCountryCode and getPattern dereference it while the row is
     * visible.
     */
    private Country mCountry;
    private SharedPreferences sharedPreferences;
    /**
     * Optional override for the view that onClick searches; when null, the real parent is used.
     */
    private ViewParent mParentView;

    public SelectCountriesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    private void readCountry() {
        mCountry = AddAccountsUtils.getSharedprefrencesCountry(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateCountryInfo();
    }

    public void updateCountryInfo() {
        readCountry();
        mCountryCode = (TextView) findViewById(R.id.qihoo_accounts_select_country_show);
        // The label is redrawn only here; onCountryClick does not refresh it, so updateCountryInfo
        // must be called again to show a new choice.
        mCountryCode.setText(mCountry.getCountryName() + " " + mCountry.getCountryCode());
    }

    @Override
    public void onClick(View v) {
        Object view = getParentView();
        // Clicks do nothing when the parent does not implement IQihooAccountsParentView.
        if (view != null && view instanceof IQihooAccountsParentView) {
            IContainer container = ((IQihooAccountsParentView) view).getContainer();
            container.showAddAccountsView(9);
            // Registers this view so the container can deliver the chosen country to
            // onCountryClick.
            container.setSelectCountryCallBack(this);
        }
    }

    public void setParentView(ViewParent parent) {
        mParentView = parent;
    }

    private Object getParentView() {
        return mParentView == null ? getParent() : mParentView;
    }

    public String getCountryCode() {
        // A hidden row (GONE or INVISIBLE) yields "+86" no matter which country is stored.
        return getVisibility() == View.GONE || getVisibility() == View.INVISIBLE ? "+86" : mCountry.getCountryCode();
    }

    public String getPattern() {
        // The same visibility rule applies here: a hidden row yields an eleven-digit pattern that
        // allows leading whitespace, so " 13800000000" matches.
        return getVisibility() == View.GONE || getVisibility() == View.INVISIBLE ? "\\s*[0-9]{11}" : mCountry
                .getPattern();
    }

    @Override
    public void onCountryClick(Country country) {
        mCountry = country;
        // Saved so that later readCountry calls and OverseaLoginView.setAccountText see the new
        // country.
        AddAccountsUtils.saveSharedprefrencesCountry(getContext(), mCountry);
    }
}

// Stand-in for the 360 account SDK (sign-in service, not available here): the host of the accounts views (login, register, country list).
package com.qihoo360.accounts.ui.v;

import android.os.Looper;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

public interface IContainer {

    ClientAuthKey getClientAuthKey();

    /**
     * The looper requests of the views answer on.
     */
    Looper getLooper();

    /**
     * Shows one of the accounts views: 2 register by up-SMS, 3 register by down-SMS, 9 country
     * list, 10 oversea login.
     */
    void showAddAccountsView(int page);

    /**
     * Goes back to the view shown before.
     */
    void backAddAccountsView();

    /**
     * Who gets the country picked in the country list.
     */
    void setSelectCountryCallBack(CountrySelectView.OnCountryItemClickListener callback);

    /**
     * Whether quick registration uses up-SMS (the user sends the SMS) rather than down-SMS.
     */
    boolean getIsNeedUpSmsRegister();
}

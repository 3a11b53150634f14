/*
 * Registers one account of a fixed type and asks the system sync framework to sync it
 * automatically and periodically for a named authority. addPushAccount first switches global
 * auto-sync on, adds the account only if no account of that type with the same name already
 * exists, then reapplies the automatic and periodic sync settings on every call.
 * isAppstoreAccountExist is the lookup helper that addPushAccount uses for the existence check.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.pushsdk.utils.LogUtils;

public class AccountHelper {

    private static final String TAG = "AccountHelper";
    public static final String ACCOUNT_TYPE = "com.qihoo.pushsdk.accounts";
    private static String username = "push";
    /**
     * Poll interval passed to addPeriodicSync, which takes seconds, so 300 asks for a sync about
     * every five minutes.
     */
    private static final long PERIODIC_SYNC = 300L;

    /**
     * Returns false for a null context or when any step throws. The flag is set to true before the
     * work starts, so an exception at any step resets it to false.
     */
    public static boolean addPushAccount(Context pContext) {
        boolean ret = false;
        if (pContext != null) {
            try {
                ret = true;

                // Per-account automatic sync has no effect while the global master switch is off,
                // so the switch is turned on before the account is configured.
                if (!ContentResolver.getMasterSyncAutomatically()) {
                    ContentResolver.setMasterSyncAutomatically(true);
                    LogUtils.d(TAG, "setMasterSyncAutomatically true");
                }

                Account account = new Account(username, ACCOUNT_TYPE);
                final AccountManager mAccountManager = AccountManager.get(pContext);
                // Adding only when the name is absent keeps repeated calls from adding the account
                // again, while the two sync calls below still run every time.
                if (!isAppstoreAccountExist(mAccountManager, username)) {
                    mAccountManager.addAccountExplicitly(account, username, null);
                    LogUtils.d(TAG, String.format("addAccountExplicitly account:%s,username:%s", account, username));
                }

                ContentResolver.setSyncAutomatically(account, "com.qihoo.pushsdk.accounts.syncprovider", true);
                ContentResolver.addPeriodicSync(account, "com.qihoo.pushsdk.accounts.syncprovider", new Bundle(), PERIODIC_SYNC);
            } catch (Exception e) {
                ret = false;
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Only accounts of ACCOUNT_TYPE are scanned, and names are compared case-insensitively, so
     * "Push" matches "push". A null manager, an empty name or a null array all give false.
     */
    private static boolean isAppstoreAccountExist(AccountManager accountManager, String username) {
        boolean ret = false;
        if (accountManager != null && !TextUtils.isEmpty(username)) {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            if (accounts != null) {
                int length = accounts.length;
                for (int i = 0; i < length; i++) {
                    Account account = accounts[i];
                    if (account != null && username.equalsIgnoreCase(account.name)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }
}

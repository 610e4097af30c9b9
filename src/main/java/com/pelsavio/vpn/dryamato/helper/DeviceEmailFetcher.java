/*
 * Returns the name of the first Google-type account on the device, which for such accounts is the
 * email address. Returns null when the device has no such account.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The helper class for fetching the Device Email
 */
public class DeviceEmailFetcher {

    private static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType(
                "com.google");//Google account
        Account account;
        // Only the first account from AccountManager is used; any others are ignored.
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    public static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);
        return account == null? null : account.name;
    }
}

/*
 * Adapts the platform AccountManager to GenericAccountManager. get builds a wrapper around
 * AccountManager.get(context), and every interface method passes its arguments and result
 * unchanged to that manager.
 */
package com.meldelix.sdk.msc.zauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/** Wrapper for Android Account Manager
 */
public class GoogleAccountManager  implements GenericAccountManager {
    private AccountManager mRealManager;


    /**
     * Private so instances come only from get, which is typed as GenericAccountManager, like
     * LocalAccountManager.get.
     */
    private GoogleAccountManager(Context context) {
        mRealManager = AccountManager.get(context);
    }

    /**
     * Builds a new wrapper on every call, unlike LocalAccountManager.get, which keeps one shared
     * instance; a wrapper holds no state beyond the platform manager.
     */
    public static GenericAccountManager get(Context context) {
        return new GoogleAccountManager(context);
    }

    @Override
    public String getUserData(Account account, String key) {
        return mRealManager.getUserData(account, key);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        mRealManager.setUserData(account, key, value);

    }

    @Override
    public String peekAuthToken(Account account, String authTokenType) {
        return mRealManager.peekAuthToken(account, authTokenType);
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        mRealManager.setAuthToken(account, authTokenType, authToken);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        mRealManager.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        return mRealManager.getAccountsByType(accountType);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        return mRealManager.addAccountExplicitly(account, password, extras);
    }
}

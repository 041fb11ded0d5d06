package com.meldelix.sdk.msc.zauth;

import android.accounts.Account;
import android.os.Bundle;

/**
 * 
 * Generic interface for Account Manager. This is useful to allow wrapping the standard Android AccountManager or a local version.
 * 
 */
public interface GenericAccountManager {
    
    /**
     * Implementations map an Account plus a key to stored strings and tokens, so callers can
     * switch storage without changing their code.
     */
    String getUserData(Account account, String key);

    void setUserData(Account account, String key, String value);

    String peekAuthToken(Account account, String authTokenType);

    void setAuthToken(Account account, String authTokenType, String authToken);

    void invalidateAuthToken(String accountType, String authToken);

    Account[] getAccountsByType(String accountType);

    /**
     * Returns whether the account was stored.
     */
    boolean addAccountExplicitly(Account account, String password, Bundle extras);

}

/*
 * Stores accounts, per-account user data and auth tokens in SharedPreferences instead of the
 * platform account store. Each account type is one JSON string under
 * "user.wfn.localaccountmanager." plus the type. That string maps account names to objects whose
 * keys carry a "key." prefix for user data or "token." for tokens. The first access to a type
 * parses its string into mValue; later reads and writes use that cached object and save the whole
 * type after each change. An account must be added with addAccountExplicitly before setUserData or
 * setAuthToken, which throw for unknown accounts.
 */
package com.meldelix.sdk.msc.zauth;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to manage Android Accounts locally (without using AccountManager), stored in shared preferences.
 */
public class LocalAccountManager implements GenericAccountManager {

    /**
     * The two prefixes let user data and tokens share one account object without clashing: user
     * key "zid" is stored as "key.zid" and token type "zid" as "token.zid".
     */
    private static final String PREFIX_KEY = "key.";
    private static final String PREFIX_TOKEN = "token.";
    private static LocalAccountManager mInstance;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Maps each account type to its parsed JSON object. Entries are only ever added, so once a
     * type is loaded its preferences string is not read again.
     */
    private Map<String, JSONObject> mValue;

    private LocalAccountManager(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE);
        mValue = new HashMap<String, JSONObject>(1);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed to later
     * calls is ignored.
     */
    public static synchronized GenericAccountManager get(Context context) {
        if (mInstance == null) {
            mInstance = new LocalAccountManager(context);
        }
        return mInstance;
    }

    @Override
    public String getUserData(Account account, String key) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        String value = null;
        // Reads the in-memory cache, loading this type from preferences first if it is not cached.
        JSONObject accountData = getAccountData(account.type, account.name);
        if (null != accountData) {
            try {
                // JSONObject.put with a null value removes the key, so a value cleared through
                // setUserData reads back here as null.
                value = accountData.getString(PREFIX_KEY + key);
            } catch (JSONException e) {
                //no value
            }
        }

        return value;
    }

    /**
     * Rewrites the whole JSON for this account type on every call. Throws if the account is not
     * stored or the commit fails.
     */
    @Override
    public void setUserData(Account account, String key, String value) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        JSONObject accountData = getAccountData(account.type, account.name);
        if (null != accountData) {
            try {
                accountData.put(PREFIX_KEY + key, value);
                boolean commitOK = saveShPreferences(account.type);
                if (commitOK == false) {
                    throw new RuntimeException("Error saving data");
                }
            } catch (JSONException e) {
                throw new RuntimeException("Error encoding data");
            }
        } else {
            throw new RuntimeException("No existing account data");
        }
    }

    @Override
    public String peekAuthToken(Account account, String authTokenType) {
        // Unlike getUserData and the setters, null arguments or an unknown account give null here
        // instead of an exception.
        String authTokenValue = null;
        if (account != null && authTokenType != null) {
            JSONObject accountData = getAccountData(account.type, account.name);
            if (accountData != null) {
                try {
                    authTokenValue = accountData.getString(PREFIX_TOKEN + authTokenType);
                } catch (JSONException e) {
                    //no value
                }
            }
        }

        return authTokenValue;
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (authTokenType == null) {
            throw new IllegalArgumentException("key is null");
        }

        JSONObject accountData = getAccountData(account.type, account.name);
        if (null != accountData) {
            try {
                // A null authToken removes the entry, which is how invalidateAuthToken clears a
                // token.
                accountData.put(PREFIX_TOKEN + authTokenType, authToken);
                boolean commitOK = saveShPreferences(account.type);
                if (commitOK == false) {
                    throw new RuntimeException("Error saving data");
                }
            } catch (JSONException e) {
                throw new RuntimeException("Error encoding data");
            }
        } else {
            throw new RuntimeException("No existing account data");
        }
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        // Targets the account named "com.meldelix.wfnaccount" of the given type and removes its
        // "com.meldelix.wfntoken" token. The authToken argument is not consulted, and setAuthToken
        // throws if that account was never added.
        Account account = new Account("com.meldelix.wfnaccount", accountType);
        setAuthToken(account, "com.meldelix.wfntoken", null);
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        Account[] accounts;

        try {
            // Loads the type into the cache if needed. If the stored string cannot be parsed,
            // nothing is cached and the result is an empty array.
            List<Account> listAccounts = readShPreferences(accountType);
            accounts = listAccounts.toArray(new Account[listAccounts.size()]);
        } catch (JSONException e) {
            //stored data could not be parsed
            accounts = new Account[]{};
        }

        return accounts;
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        boolean commitOK;
        try {
            // Loads the stored accounts of this type first, so the save below writes them back
            // together with the new account instead of replacing them.
            readShPreferences(account.type);

            JSONObject accountTypes = mValue.get(account.type);
            if (accountTypes == null) {
                accountTypes = new JSONObject();
                mValue.put(account.type, accountTypes);
            }

            //create some dummy data
            JSONObject accountData = new JSONObject();
            // An existing account with the same name is replaced by this empty object, which drops
            // its user data and tokens; password and extras are not stored.
            accountTypes.put(account.name, accountData);

            commitOK = saveShPreferences(account.type);
        } catch (JSONException e) {
            commitOK = false;
        }

        return commitOK;
    }

    /**
     * Returns the live cached object, so a caller that modifies it and then calls
     * saveShPreferences persists the change. Returns null when either argument is null, the name
     * is absent, or the type's stored string cannot be parsed.
     */
    private JSONObject getAccountData(String accountType, String accountName) {
        JSONObject accountData = null;
        if (accountType != null && accountName != null) {
            JSONObject accountTypeData = mValue.get(accountType);
            if (accountTypeData == null) {
                try {
                    readShPreferences(accountType);
                } catch (JSONException e) {
                    //stored data could not be parsed
                }
                accountTypeData = mValue.get(accountType);
            }
            if (accountTypeData != null) {
                try {
                    accountData = accountTypeData.getJSONObject(accountName);
                } catch (JSONException e) {
                    //no value
                }
            }
        }

        return accountData;
    }

    private List<Account> readShPreferences(String type) throws JSONException {
        List<Account> accounts = new ArrayList<Account>();

        JSONObject accountTypes;
        // Parses the stored string only on the first request for a type, and a missing key yields
        // "{}" and an empty list. For example, stored {"a":{},"b":{}} for type T gives accounts a
        // and b of type T.
        if (mValue.containsKey(type) == false) {
            String key = "user.wfn.localaccountmanager." + type;
            String strJson = mSharedPreferences.getString(key, "{}");
            accountTypes = new JSONObject(strJson);
            mValue.put(type, accountTypes);
        } else {
            accountTypes = mValue.get(type);
        }

        Iterator<String> itr = accountTypes.keys();
        while (itr.hasNext()) {
            String userName = itr.next();
            Account account = new Account(userName, type);
            accounts.add(account);
        }

        return accounts;
    }

    private boolean saveShPreferences(String type) throws JSONException {
        JSONObject accountTypes = mValue.get(type);
        if (accountTypes == null) {
            accountTypes = new JSONObject("{}");
        }

        SharedPreferences.Editor ed = mSharedPreferences.edit();
        String key = "user.wfn.localaccountmanager." + type;
        ed.putString(key, accountTypes.toString());
        // commit writes synchronously and reports success; the setters turn a failure into an
        // exception, and addAccountExplicitly returns the result.
        return ed.commit();
    }

}

/*
 * Serves the platform's account-authenticator requests for this SDK, and only token requests do
 * real work. getAuthToken asks the shared ZAuthClient to connect for the app id found in options
 * and answers through the response. On success it sends a bundle holding the new token; on error
 * it sends an intent for the client's authenticator activity. Adding accounts, confirming or
 * updating credentials and the token label return null, editProperties throws, and hasFeatures
 * reports false.
 */
package com.meldelix.sdk.msc.zauth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.MSCManager;

public class ZAuthAuthenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "Authenticator";

    Context mContext;

    private ZAuthClient mZAuthClient = null;

    public ZAuthAuthenticator(Context context) {
        super(context);
        mContext = context;
        // The client is fetched once here and supplies both the connection and the activity class
        // used on failure.
        mZAuthClient = ZAuthClient.getInstance(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options){
        return null;
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            Bundle options)  {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Answers asynchronously through response, so it returns null. options must carry
     * "com.meldelix.wfn.appid", otherwise this throws NullPointerException.
     */
    @Override
    public Bundle getAuthToken(
            final AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options)  {

        // Read before connecting and captured as final, like the app id, so both callbacks can use
        // them when they run later.
        final Class authenticatorActivityClass = mZAuthClient.getAuthenticatorActivityClass();

        final String wfnAppId = options.getString("com.meldelix.wfn.appid");
        
        mZAuthClient.connectWFN(wfnAppId, new ZAuthCallback<AuthTokenInfo>() {
            @Override
            public void onSuccess(AuthTokenInfo value) {
                Bundle result = new Bundle();
                // This is the same account name that LocalAccountManager.invalidateAuthToken
                // targets.
                result.putString(AccountManager.KEY_ACCOUNT_NAME, "com.meldelix.wfnaccount");
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, MSCManager.getAndroidAccountType());
                result.putString(AccountManager.KEY_AUTHTOKEN, value.getToken());
                response.onResult(result);
            }


            @Override
            public void onError(ZAuthErrors error, String reason) {
                // Answers with KEY_INTENT instead of a token, so the caller launches the
                // authenticator activity. The response and the app id travel in the intent, so
                // that activity receives the original request and the app id.
                final Intent i = new Intent(mContext, authenticatorActivityClass);
                i.putExtra(AccountManager.KEY_ACCOUNT_NAME, "com.meldelix.wfnaccount");
                i.putExtra(AccountManager.KEY_ACCOUNT_TYPE, MSCManager.getAndroidAccountType());
                i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                i.putExtra("com.meldelix.wfn.appid", wfnAppId);
                Bundle reply = new Bundle();
                reply.putParcelable(AccountManager.KEY_INTENT, i);
                response.onResult(reply);
            }
        });

        // Returns null because the outcome goes through response from one of the callbacks.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }


    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options)  {
        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response,
            Account account,
            String[] features)  {
        final Bundle result = new Bundle();
        // Reports false whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}

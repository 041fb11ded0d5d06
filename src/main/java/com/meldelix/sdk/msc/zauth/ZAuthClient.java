/*
 * Uses one device account of the configured type, named ACCOUNT_NAME, as a key-value store. Tokens
 * are kept as auth tokens of that account, and ids, names and expiry times as its user data, with
 * all expiry times in milliseconds. Service calls answer through a Relay. On success the Relay
 * first stores what came back, for tokens via setAuthToken, which also opens the WFN session. It
 * then answers the caller's ZAuthCallback and turns failures into ZAuthErrors. The singleton holds
 * only the application context.
 */
package com.meldelix.sdk.msc.zauth;

import android.accounts.Account;
import android.content.Context;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSessionManager;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.services.Auth;
import com.meldelix.sdk.msc.api.services.Coppa;
import com.meldelix.sdk.msc.api.services.PlayerId;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.msc.zauth.ui.ZAuthUserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Meldelix WFN account service: signs the user in, keeps the WFN game and master
 * tokens and the Facebook token on the device, and runs the account calls of the sign-in screens.
 */
public class ZAuthClient {

    /**
     * Name of the single device account this client uses; getAccount creates it on first use.
     */
    private static final String ACCOUNT_NAME = "com.meldelix.wfnaccount";
    /**
     * Auth-token types under which the game, master and Facebook tokens are kept on that account.
     */
    private static final String TOKEN_GAME = "com.meldelix.wfntoken";
    private static final String TOKEN_MASTER = "com.meldelix.wfnmastertoken";
    private static final String TOKEN_FACEBOOK = "com.meldelix.fbtoken";
    /**
     * User-data keys; expiry values are stored as decimal strings of milliseconds since the epoch.
     */
    private static final String KEY_ZID = "zid";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EXPIRES = "expires";
    private static final String KEY_MASTER_EXPIRES = "master.expires";
    private static final String KEY_FB_ZID = "fb.zid";
    private static final String KEY_FB_EXPIRES = "fb.expires";
    /** The email of the signed-in account, read by the GWF single sign-on. */
    public static final String KEY_ACCOUNT = "com.meldelix.wfn.account";

    /**
     * Created lazily by getInstance. The first caller's context decides it, and later contexts are
     * ignored.
     */
    private static ZAuthClient sInstance;

    private final Context mContext;
    private final GenericAccountManager mAccountManager;

    private ZAuthClient(Context context) {
        // The application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mAccountManager = LocalAccountManager.get(mContext);
    }

    public static synchronized ZAuthClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZAuthClient(context);
        }
        return sInstance;
    }

    public Class<?> getAuthenticatorActivityClass() {
        return ZAuthAccountActivity.class;
    }

    // -------------------------------------------------------------------------
    // Stored tokens
    // -------------------------------------------------------------------------

    private Account getAccount() {
        // Looks the account up by name among those of the configured type, so another account of
        // that type is never used.
        String type = MSCManager.getAndroidAccountType();
        for (Account account : mAccountManager.getAccountsByType(type)) {
            if (ACCOUNT_NAME.equals(account.name)) {
                return account;
            }
        }
        // When none is found, the account is added with no password and no user data, so every key
        // then reads as null.
        Account account = new Account(ACCOUNT_NAME, type);
        mAccountManager.addAccountExplicitly(account, null, null);
        return account;
    }

    /**
     * Each call looks the account up afresh through getAccount, so even a read creates the account
     * when it is missing.
     */
    private String get(String key) {
        return mAccountManager.getUserData(getAccount(), key);
    }

    private void set(String key, String value) {
        mAccountManager.setUserData(getAccount(), key, value);
    }

    private String token(String type) {
        return mAccountManager.peekAuthToken(getAccount(), type);
    }

    private long time(String key) {
        String value = get(key);
        // A missing value counts as 0, which reads as expired. A stored value that is not a number
        // makes parseLong throw.
        return value == null ? 0 : Long.parseLong(value);
    }

    /**
     * Raw read of any user-data key, such as KEY_ACCOUNT.
     */
    public String getUserDataField(String key) {
        return get(key);
    }

    public boolean hasCachedGameToken() {
        return token(TOKEN_GAME) != null;
    }

    public boolean hasCachedMasterToken() {
        return token(TOKEN_MASTER) != null;
    }

    public Boolean hasCachedFacebookToken() {
        return token(TOKEN_FACEBOOK) != null;
    }

    public boolean hasCachedNonExpiredToken(MscSession.SNID snid) {
        // Facebook uses the Facebook token and expiry; every other network is answered from the
        // WFN game token.
        return (MscSession.SNID.Facebook == snid ? hasCachedFacebookToken() : hasCachedGameToken()) && !isTokenExpired(snid);
    }

    /**
     * When the token of the network expires, in milliseconds since the epoch; 0 when none is kept.
     */
    public long getTokenExpirationTime(MscSession.SNID snid) {
        return time(MscSession.SNID.Facebook == snid ? KEY_FB_EXPIRES : KEY_EXPIRES);
    }

    public boolean isTokenExpired(MscSession.SNID snid) {
        return isTokenExpiring(snid, 0);
    }

    /**
     * True when the token expires within the given milliseconds.
     */
    public boolean isTokenExpiring(MscSession.SNID snid, long withinMillis) {
        // An expiry at or before now plus the margin counts as expiring. For example, expiry 10000
        // with now 9000 and margin 2000 gives 10000 <= 11000, so the token is expiring. A stored 0
        // counts as expiring for any margin that is not negative.
        return getTokenExpirationTime(snid) <= System.currentTimeMillis() + withinMillis;
    }

    public boolean isGameTokenExpired() {
        return isTokenExpired(MscSession.SNID.MeldelixWFN);
    }

    public boolean isFacebookTokenExpired() {
        return isTokenExpired(MscSession.SNID.Facebook);
    }

    public boolean isMasterTokenExpired() {
        // Unlike the other checks, this reads KEY_MASTER_EXPIRES directly and allows no margin.
        return time(KEY_MASTER_EXPIRES) <= System.currentTimeMillis();
    }

    public String getWfnZid() {
        return get(KEY_ZID);
    }

    public String getWfnUsername() {
        return get(KEY_USERNAME);
    }

    public String getFacebookZid() {
        return get(KEY_FB_ZID);
    }

    /**
     * Keeps the WFN game token (and the master token when the answer carries one) and opens the
     * WFN session with it. Expiry times in the answer are seconds since the epoch.
     */
    public void setAuthToken(String appId, AuthTokenInfo info) {
        // Seconds become milliseconds, so 1500 becomes 1500000. A missing expiry becomes 0, which
        // isTokenExpired treats as already expired.
        long expires = (info.getExpires() == null ? 0 : info.getExpires()) * 1000L;
        // Fetched once, so the tokens and user data below go to the same account.
        Account account = getAccount();
        mAccountManager.setAuthToken(account, TOKEN_GAME, info.getToken());
        set(KEY_ZID, info.getZid());
        set(KEY_USER_ID, info.getUserId());
        set(KEY_EXPIRES, String.valueOf(expires));
        // The master token and its expiry are left untouched when the answer has none, so such an
        // answer keeps any master token stored before.
        if (info.getMasterToken() != null && !info.getMasterToken().isEmpty()) {
            mAccountManager.setAuthToken(account, TOKEN_MASTER, info.getMasterToken());
            // Converted from seconds to milliseconds like the game expiry; a missing value gives
            // 0, which reads as expired.
            long masterExpires = info.getMasterExpires() == null ? 0 : info.getMasterExpires();
            set(KEY_MASTER_EXPIRES, String.valueOf(masterExpires * 1000L));
        }
        // The session is built from the same values just stored, with the expiry in milliseconds.
        // It is registered with the session manager, so accountCall and other readers of the WFN
        // session find it.
        MscSession session = new MscSession(MscSession.SOCIAL_NETWORK_ID_WFN, info.getZid(), info.getUserId(),
            info.getToken(), expires);
        session.setAppId(appId);
        MscMeldelixApplication.INSTANCE.getSessionManager().addSession(session);
    }

    /**
     * Keeps the Facebook token of the Facebook user with the zid; expires is in milliseconds
     * since the epoch.
     */
    public void setFacebookToken(String zid, String token, long expires) {
        // Unlike setAuthToken, this opens no session, and the expiry is stored as given, without
        // conversion.
        mAccountManager.setAuthToken(getAccount(), TOKEN_FACEBOOK, token);
        set(KEY_FB_ZID, zid);
        set(KEY_FB_EXPIRES, String.valueOf(expires));
    }

    /**
     * Stores the username and the email (under KEY_ACCOUNT) from an account lookup.
     */
    private void setAccountFields(AuthAccountInfo info) {
        set(KEY_USERNAME, info.getUsername());
        set(KEY_ACCOUNT, info.getEmailAddress());
    }

    /**
     * Clears every WFN token and user-data key but leaves the Facebook ones, and drops the WFN
     * session. The device account itself stays.
     */
    public void logoutFromWfn() {
        Account account = getAccount();
        mAccountManager.setAuthToken(account, TOKEN_GAME, null);
        mAccountManager.setAuthToken(account, TOKEN_MASTER, null);
        set(KEY_ZID, null);
        set(KEY_USER_ID, null);
        set(KEY_USERNAME, null);
        set(KEY_ACCOUNT, null);
        set(KEY_EXPIRES, null);
        set(KEY_MASTER_EXPIRES, null);
        MscMeldelixApplication.INSTANCE.getSessionManager().removeSession(MscSession.SNID.MeldelixWFN);
    }

    public void logoutFromFacebook() {
        mAccountManager.setAuthToken(getAccount(), TOKEN_FACEBOOK, null);
        set(KEY_FB_ZID, null);
        set(KEY_FB_EXPIRES, null);
        MscMeldelixApplication.INSTANCE.getSessionManager().removeSession(MscSession.SNID.Facebook);
    }

    /**
     * Both logouts run on the calling thread, and the callback is answered right away with null,
     * so callback must not be null.
     */
    public void logout(ZAuthCallback<Void> callback) {
        logoutFromWfn();
        logoutFromFacebook();
        callback.onSuccess(null);
    }

    // -------------------------------------------------------------------------
    // Account service calls
    // -------------------------------------------------------------------------

    /**
     * The ZAuth error of a failed call: no network for HTTP failures, otherwise by the server's
     * error type ("account.missingInformation", "playerId.conflict", "gwf.conflict").
     */
    static ZAuthErrors toZAuthError(MscMeldelixError error) {
        // A null error has no domain or message and so maps to ServerError.
        String message = error == null ? null : error.getMessage();
        // HTTP errors are checked first, so a transport failure maps to NoActiveNetworkError
        // whatever its message. Other messages are matched by prefix, so "playerId.conflict:
        // taken" gives PlayerIdConflict.
        if (error != null && error.getDomain() == MscMeldelixError.Domain.HTTP) {
            return ZAuthErrors.NoActiveNetworkError;
        } else if (message != null && message.startsWith("account.missingInformation")) {
            return ZAuthErrors.MissingInformation;
        } else if (message != null && message.startsWith("playerId.conflict")) {
            return ZAuthErrors.PlayerIdConflict;
        } else if (message != null && message.startsWith("gwf.conflict")) {
            return ZAuthErrors.GwfIdConflict;
        }
        return ZAuthErrors.ServerError;
    }

    /**
     * Answers a ZAuth callback from an Msc call; on success the result is first handed to
     * onResult, which may keep it.
     */
    private class Relay<T> implements MscResponseListener<T> {
        /**
         * May be null; then results are still stored by onResult, but no caller is answered.
         */
        private final ZAuthCallback<T> mCallback;

        Relay(ZAuthCallback<T> callback) {
            mCallback = callback;
        }

        /**
         * Hook run on success before the callback. The base does nothing; subclasses store tokens
         * or account fields here.
         */
        void onResult(T result) {
        }

        @Override
        public void onSuccess(MscTaskResult<T> result) {
            // Storing comes first, so the callback already sees the new tokens and session.
            onResult(result.getResult());
            if (mCallback != null) {
                mCallback.onSuccess(result.getResult());
            }
        }

        @Override
        public void onError(MscMeldelixError error) {
            if (mCallback != null) {
                // The caller gets the translated ZAuthErrors value plus the raw message; a null
                // error still yields ServerError with a null message.
                mCallback.onError(toZAuthError(error), error == null ? null : error.getMessage());
            }
        }
    }

    /** Keeps the tokens of a sign-in before answering. */
    private class TokenRelay extends Relay<AuthTokenInfo> {
        /**
         * App id given to the session opened in setAuthToken.
         */
        private final String mAppId;

        TokenRelay(String appId, ZAuthCallback<AuthTokenInfo> callback) {
            super(callback);
            mAppId = appId;
        }

        @Override
        void onResult(AuthTokenInfo info) {
            setAuthToken(mAppId, info);
        }
    }

    public void login(final String appId, final String email, String password, final ZAuthCallback<AuthTokenInfo> callback) {
        // On success, the signed-in email is stored as KEY_ACCOUNT after the tokens.
        Auth.issueToken(MscSession.SNID.MeldelixWFN, appId, email, password, new TokenRelay(appId, callback) {
            @Override
            void onResult(AuthTokenInfo info) {
                super.onResult(info);
                set(KEY_ACCOUNT, email);
            }
        });
    }

    public void createAccount(String appId, final String username, final String email, String password, String birthday,
            ZAuthCallback<AuthTokenInfo> callback) {
        // On success, the username and email passed in are stored after the tokens.
        com.meldelix.sdk.msc.api.services.Account.createAndAuthenticate(appId, username, email, password, birthday,
            new TokenRelay(appId, callback) {
                @Override
                void onResult(AuthTokenInfo info) {
                    super.onResult(info);
                    set(KEY_USERNAME, username);
                    set(KEY_ACCOUNT, email);
                }
            });
    }

    /**
     * Answers the cached WFN token while it is valid, otherwise exchanges the master token for a
     * new one.
     */
    public void connectWFN(String appId, ZAuthCallback<AuthTokenInfo> callback) {
        // The cached path answers on the calling thread without any service call, building the
        // answer from the stored ids and tokens.
        if (hasCachedNonExpiredToken(MscSession.SNID.MeldelixWFN)) {
            callback.onSuccess(new AuthTokenInfo(getWfnZid(), get(KEY_USER_ID), true, token(TOKEN_MASTER),
                null, token(TOKEN_GAME), null));
        } else if (hasCachedMasterToken() && !isMasterTokenExpired()
                && MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(MscSession.SNID.MeldelixWFN)) {
            // An exchange needs a stored, unexpired master token and an existing WFN session in
            // the manager. For example, an expired game token with a valid master token but no
            // session ends in MissingInformation.
            exchangeToken(appId, callback);
        } else {
            callback.onError(ZAuthErrors.MissingInformation, "No WFN token");
        }
    }

    public void exchangeToken(String appId, ZAuthCallback<AuthTokenInfo> callback) {
        // TokenRelay stores the new tokens and opens the WFN session before the callback runs.
        Auth.exchangeToken(MscSession.SNID.MeldelixWFN, appId, new TokenRelay(appId, callback));
    }

    public void getAccountInfoByZid(String appId, ZAuthCallback<AuthAccountInfo> callback) {
        com.meldelix.sdk.msc.api.services.Account.getByZid(MscSession.SNID.MeldelixWFN, getWfnZid(),
            new Relay<AuthAccountInfo>(callback) {
                @Override
                void onResult(AuthAccountInfo info) {
                    // A found account's username and email are stored. A null result stores
                    // nothing but is still passed on to the callback.
                    if (info != null) {
                        setAccountFields(info);
                    }
                }
            });
    }

    /**
     * The account that last signed in on the device, or null when there is none.
     */
    public void getRecentAccountFromUdid(String udid, final ZAuthCallback<AuthAccountInfo> callback) {
        com.meldelix.sdk.msc.api.services.Account.getAccounts(udid, new MscResponseListener<List<AuthAccountInfo>>() {
            @Override
            public void onSuccess(MscTaskResult<List<AuthAccountInfo>> result) {
                List<AuthAccountInfo> accounts = result.getResult();
                // The first entry of the list is answered; a null or empty list answers null
                // rather than an error.
                callback.onSuccess(accounts == null || accounts.isEmpty() ? null : accounts.get(0));
            }

            @Override
            public void onError(MscMeldelixError error) {
                callback.onError(toZAuthError(error), error.getMessage());
            }
        });
    }

    public void accountExists(String appId, String email, final ZAuthCallback<ZAuthUserAccount> callback) {
        com.meldelix.sdk.msc.api.services.Account.getByEmail(MscSession.SNID.MeldelixWFN, email,
            new MscResponseListener<AuthAccountInfo>() {
                @Override
                public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
                    AuthAccountInfo info = result.getResult();
                    // A missing account answers null; a found one is reduced to its username and
                    // email.
                    callback.onSuccess(info == null ? null : new ZAuthUserAccount(info.getUsername(), info.getEmailAddress(), null));
                }

                @Override
                public void onError(MscMeldelixError error) {
                    callback.onError(toZAuthError(error), error.getMessage());
                }
            });
    }

    public void emailExists(String appId, String email, final ZAuthCallback<Boolean> callback) {
        com.meldelix.sdk.msc.api.services.Account.getByEmail(MscSession.SNID.MeldelixWFN, email,
            new MscResponseListener<AuthAccountInfo>() {
                @Override
                public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
                    // True exactly when the lookup by email found an account.
                    callback.onSuccess(result.getResult() != null);
                }

                @Override
                public void onError(MscMeldelixError error) {
                    callback.onError(toZAuthError(error), error.getMessage());
                }
            });
    }

    public void isUsernameAvailable(String username, final MscResponseListener<Boolean> listener) {
        com.meldelix.sdk.msc.api.services.Account.getByUserName(MscSession.SNID.MeldelixWFN, username,
            new MscResponseListener<AuthAccountInfo>() {
                @Override
                public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
                    // Availability is the inverse of the lookup: no account with that name means
                    // available, so a null result answers true.
                    listener.onSuccess(new MscTaskResult<Boolean>(result.getResult() == null, null));
                }

                @Override
                public void onError(MscMeldelixError error) {
                    listener.onError(error);
                }
            });
    }

    public void authenticateToGwf(final ZAuthUserAccount user, final ZAuthCallback<ZAuthUserAccount> callback) {
        com.meldelix.sdk.msc.api.services.Account.getGwfToken(user.getEmail(), user.getPassword(),
            new MscResponseListener<String>() {
                @Override
                public void onSuccess(MscTaskResult<String> result) {
                    // The token is set on the caller's own user object, which is then handed back.
                    user.setGwfToken(result.getResult());
                    callback.onSuccess(user);
                }

                @Override
                public void onError(MscMeldelixError error) {
                    callback.onError(toZAuthError(error), error.getMessage());
                }
            });
    }

    public void hoistGwfAccount(String appId, int clientId, String gwfTokenName, String gwfToken, String username,
            String email, String password, String birthday, ZAuthCallback<AuthTokenInfo> callback) {
        // Migrates a GWF account and signs in; TokenRelay stores the resulting tokens.
        com.meldelix.sdk.msc.api.services.Account.migrateFromGWFAndLogin(appId, clientId, gwfTokenName, gwfToken,
            username, email, password, birthday, new TokenRelay(appId, callback));
    }

    public void hoistGwfAccountWithFb(String appId, String email, String password, String username, String birthday,
            ZAuthCallback<AuthTokenInfo> callback) {
        // Takes the manager's Facebook session as is, which is null when none is open.
        MscSession facebook = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Facebook);
        com.meldelix.sdk.msc.api.services.Account.getMigrateWithFB(facebook, appId, email, password, username, birthday,
            new TokenRelay(appId, callback));
    }

    public void canUpgradeFBAccount(String appId, ZAuthCallback<Boolean> callback) {
        MscSession facebook = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Facebook);
        // The Boolean answer is relayed without being stored.
        com.meldelix.sdk.msc.api.services.Account.canMigrateWithFB(facebook, appId, new Relay<Boolean>(callback));
    }

    /**
     * The player id of the user with the zid in the app; validNetwork limits the networks the id
     * may come from.
     */
    public void getPlayerId(MscSession.SNID network, MscSession.SNID validNetwork, String zid, String appId,
            boolean autoLogin, ZAuthCallback<String> callback) {
        // The service takes lists, so the zid, the app id and the valid network's string value
        // each go into a one-element list.
        ArrayList<String> networkIds = new ArrayList<String>();
        networkIds.add(zid);
        ArrayList<String> appIds = new ArrayList<String>();
        appIds.add(appId);
        ArrayList<String> validSnids = new ArrayList<String>();
        validSnids.add(validNetwork.getStringValue());
        PlayerId.getPlayerId(networkIds, appIds, validSnids, new Relay<String>(callback));
    }

    public void sendVerificationEmail(String appId, String email, ZAuthCallback<Boolean> callback) {
        sendVerification(appId, email, false, callback);
    }

    public void sendVerificationEmailToAnotherEmail(String appId, String email, ZAuthCallback<Boolean> callback) {
        sendVerification(appId, email, true, callback);
    }

    /**
     * Both send variants share one service method and differ only in the changeEmail flag, sent as
     * the string "false" or "true".
     */
    private void sendVerification(String appId, String email, boolean changeEmail, ZAuthCallback<Boolean> callback) {
        accountCall("account.sendVerificationEmail", appId, new Relay<Boolean>(callback),
            "email", email, "changeEmail", String.valueOf(changeEmail));
    }

    public void sendForgotPasswordEmail(String appId, String email, MscResponseListener<Boolean> listener) {
        // The listener is passed straight through, so errors arrive as MscMeldelixError rather
        // than as ZAuthErrors.
        accountCall("account.sendPasswordReset", appId, listener, "email", email);
    }

    public void notifyCoppaFacebook(String appId, String facebookId, MscResponseListener<Boolean> listener) {
        Coppa.setFacebook(appId, facebookId, null, listener);
    }

    public void notifyCoppaGwf(String appId, String gwfId, String gwfEmail, String gwfUsername,
            MscResponseListener<Boolean> listener) {
        // Sends the GWF id, email and username under the keys gwfId, email and username, along
        // with the app id.
        accountCall("coppa.setGwfAccount", appId, listener, "gwfId", gwfId, "email", gwfEmail, "username", gwfUsername);
    }

    /**
     * args alternate key and value, so ("email", "a@b", "changeEmail", "true") gives params appId,
     * email and changeEmail. An odd count makes args[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private void accountCall(String method, String appId, MscResponseListener<Boolean> listener, String... args) {
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("appId", appId);
            for (int i = 0; i < args.length; i += 2) {
                params.put(args[i], args[i + 1]);
            }
        } catch (org.json.JSONException e) {
            // A JSON failure answers the listener on the calling thread, and no request is sent.
            listener.onError(new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, e.toString()));
            return;
        }
        MscSessionManager sessions = MscMeldelixApplication.INSTANCE.getSessionManager();
        // The current WFN session goes with the request, or null when none is open; the method
        // name is also passed as the second argument.
        new com.meldelix.sdk.msc.api.MscApiCall(method, params, sessions.getSession(MscSession.SNID.MeldelixWFN))
            .executeForBooleanResponse(listener, method);
    }
}

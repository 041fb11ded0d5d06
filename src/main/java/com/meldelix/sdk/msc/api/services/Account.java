/*
 * Builds and starts the account service calls and turns their JSON responses into typed results.
 * Each public method collects its parameters into a JSON object through build, creates an
 * MscApiCall and starts it with a method-specific listener. That listener later calls one of the
 * package-level parse methods here, which check the raw response with MscResponseParser, read the
 * "data" member and return an MscTaskResult holding either the typed value or an error. A JSON
 * failure while building is logged and yields a null call; a failure while parsing becomes a
 * PLUGIN error with code 0.
 */
package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operations on Meldelix WFN accounts: creating them, signing in to them, looking them up and
 * moving GWF and Facebook accounts onto them.
 */
public class Account {

    private static final String TAG = "Account";

    /**
     * Server method names; each one also labels the log and error messages for its call.
     */
    private static final String METHOD_CREATE_AND_AUTHENTICATE = "account.createAndAuthenticate";
    private static final String METHOD_AUTHENTICATE_WITH_EMAIL = "account.authenticateWithEmail";
    private static final String METHOD_AUTHENTICATE_WITH_USERNAME = "account.authenticateWithUsername";
    private static final String METHOD_GET = "account.get";
    private static final String METHOD_GET_ACCOUNTS = "account.getAccounts";
    private static final String METHOD_CHANGE_PASSWORD = "account.changePassword";
    private static final String METHOD_GET_GWF_TOKEN = "account.getGwfToken";
    private static final String METHOD_MIGRATE_FROM_GWF_AND_LOGIN = "account.migrateFromGwfAndLogin";
    private static final String METHOD_GET_OR_MIGRATE_AND_LOGIN = "account.getOrMigrateAndLogin";
    private static final String METHOD_CAN_MIGRATE_WITH_FB = "account.canMigrateWithFacebook";
    private static final String METHOD_MIGRATE_WITH_FB = "account.migrateWithFacebook";

    /**
     * Key under which every response carries its payload.
     */
    private static final String DATA = "data";

    public static MscApiCall createAndAuthenticate(String appId, String username, String email, String password,
            String birthday, MscResponseListener<AuthTokenInfo> listener) {
        // Arguments alternate name and value. A null value, such as a missing birthday, is left
        // out of the parameters instead of being sent.
        return call(METHOD_CREATE_AND_AUTHENTICATE, null, new AccountCreateAndAuthenticateListener(listener),
            "appId", appId, "username", username, "email", email, "password", password, "birthday", birthday);
    }

    /**
     * Unlike createAndAuthenticate, the listener here gets an MscSession built from the returned
     * token.
     */
    public static MscApiCall authenticateWithEmail(String email, String password, MscResponseListener<MscSession> listener) {
        return call(METHOD_AUTHENTICATE_WITH_EMAIL, null, new AccountAuthenticateWithEmailListener(listener), "email", email, "password", password);
    }

    public static MscApiCall authenticateWithUsername(String username, String password, MscResponseListener<MscSession> listener) {
        return call(METHOD_AUTHENTICATE_WITH_USERNAME, null, new AccountAuthenticateWithUsernameListener(listener),
            "username", username, "password", password);
    }

    public static MscApiCall getByEmail(MscSession.SNID snid, String email, MscResponseListener<AuthAccountInfo> listener) {
        return getAccount("emails", email, new AccountGetByEmailListener(listener));
    }

    public static MscApiCall getByUserName(MscSession.SNID snid, String username, MscResponseListener<AuthAccountInfo> listener) {
        return getAccount("usernames", username, new AccountGetByUserNameListener(listener));
    }

    public static MscApiCall getByZid(MscSession.SNID snid, String zid, MscResponseListener<AuthAccountInfo> listener) {
        return getAccount("zids", zid, new AccountGetByZidListener(listener));
    }

    /**
     * The accounts that signed in on the device, most recent first.
     */
    public static MscApiCall getAccounts(String udid, MscResponseListener<List<AuthAccountInfo>> listener) {
        return call(METHOD_GET_ACCOUNTS, null, new AccountGetAccountsListener(listener), "udid", udid);
    }

    public static MscApiCall changePassword(MscSession session, String newPassword, String oldPassword,
            MscResponseListener<Boolean> listener) {
        // Unlike the other calls, this one starts with executeForBooleanResponse and the caller's
        // listener directly, so no parse method of this class is involved. If building failed, the
        // null call is returned without starting anything.
        MscApiCall call = build(METHOD_CHANGE_PASSWORD, session, "oldPassword", oldPassword, "newPassword", newPassword);
        if (call != null) {
            call.executeForBooleanResponse(listener, METHOD_CHANGE_PASSWORD);
        }
        return call;
    }

    public static MscApiCall getGwfToken(String email, String password, MscResponseListener<String> listener) {
        // The token comes back as a plain string in "data".
        return call(METHOD_GET_GWF_TOKEN, null, new AccountGetGwfTokenListener(listener), "email", email, "password", password);
    }

    public static MscApiCall migrateFromGWFAndLogin(String appId, int clientId, String gwfTokenName, String gwfToken,
            String username, String email, String password, String birthday, MscResponseListener<AuthTokenInfo> listener) {
        // The client id is sent as a string, so 7 becomes "7", because build takes only string
        // values.
        return call(METHOD_MIGRATE_FROM_GWF_AND_LOGIN, null, new AccountMigrateFromGWFAndLoginListener(listener), "appId", appId,
            "clientId", String.valueOf(clientId), "gwfTokenName", gwfTokenName, "gwfToken", gwfToken,
            "username", username, "email", email, "password", password, "birthday", birthday);
    }

    public static MscApiCall getOrMigrateAndLogin(String appId, String gwfTokenName, String gwfToken,
            MscResponseListener<AuthTokenInfo> listener) {
        return call(METHOD_GET_OR_MIGRATE_AND_LOGIN, null, new AccountGetOrMigrateAndLoginListener(listener), "appId", appId,
            "gwfTokenName", gwfTokenName, "gwfToken", gwfToken);
    }

    public static MscApiCall canMigrateWithFB(MscSession facebookSession, String appId, MscResponseListener<Boolean> listener) {
        // The Facebook session goes along as the call's user session, where most account calls
        // pass null.
        return call(METHOD_CAN_MIGRATE_WITH_FB, facebookSession, new AccountCanMigrateWithFBListener(listener), "appId", appId);
    }

    public static MscApiCall getMigrateWithFB(MscSession facebookSession, String appId, String email, String password,
            String username, String birthday, MscResponseListener<AuthTokenInfo> listener) {
        return call(METHOD_MIGRATE_WITH_FB, facebookSession, new AccountGetMigrateWithFBListener(listener), "appId", appId,
            "email", email, "password", password, "username", username, "birthday", birthday);
    }

    /**
     * account.get with one value of the kind ("emails", "usernames" or "zids").
     */
    private static MscApiCall getAccount(String kind, String value, MscResponseListener<JSONObject> closure) {
        MscApiCall call = null;
        try {
            // The value is wrapped in a one-element array, so looking up username "ann" sends
            // {"usernames": ["ann"]}.
            call = new MscApiCall(METHOD_GET, new JSONObject().put(kind, new JSONArray().put(value)), null);
            call.execute(closure);
        } catch (JSONException e) {
            // When assembling the parameters fails, null is returned and nothing is started.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + METHOD_GET + "' call: " + e);
        }
        return call;
    }

    /**
     * Shared path for methods that build a call and start it at once; the closure is attached only
     * when building succeeded.
     */
    private static MscApiCall call(String method, MscSession session, MscResponseListener<JSONObject> closure, String... args) {
        MscApiCall call = build(method, session, args);
        if (call != null) {
            call.execute(closure);
        }
        return call;
    }

    /**
     * args must hold name and value pairs; an odd count throws ArrayIndexOutOfBoundsException when
     * the last name is read.
     */
    private static MscApiCall build(String method, MscSession session, String... args) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < args.length; i += 2) {
                // Null values are skipped, so the server sees the key as absent rather than as
                // JSON null.
                if (args[i + 1] != null) {
                    params.put(args[i], args[i + 1]);
                }
            }
        } catch (JSONException e) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + method + "' call: " + e);
            return null;
        }
        return new MscApiCall(method, params, session);
    }

    private static JSONObject data(MscTaskResult<JSONObject> res, String method) throws JSONException {
        // The JSON counts only if res carries no error after verifyResult; otherwise null tells
        // the caller to pass res's error on. A JSONException is not caught here and goes up to the
        // caller.
        JSONObject json = MscResponseParser.verifyResult(res, TAG, method);
        return res.getError() == null ? json : null;
    }

    private static MscMeldelixError parseError(String method, Exception e) {
        // Parse failures become PLUGIN errors with code 0 and are logged before being returned.
        MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0,
            "JSON exception iterating response for " + method + ": " + e);
        Meldelix.log(Log.ERROR, TAG, error.getMessage());
        return error;
    }

    private static MscTaskResult<AuthTokenInfo> parseToken(MscTaskResult<JSONObject> res, String method) {
        try {
            JSONObject json = data(res, method);
            // Null here means the response had already failed, so its original error is passed on
            // unchanged.
            if (json == null) {
                return new MscTaskResult<AuthTokenInfo>(null, res.getError());
            }
            // getJSONObject throws when "data" is missing or is not an object, which lands in the
            // catch below.
            AuthTokenInfo info = AuthTokenInfo.fromJSON(json.getJSONObject(DATA));
            // fromJSON returning null is reported as a parse error whose message ends with "bad
            // token".
            return info != null ? new MscTaskResult<AuthTokenInfo>(info, null)
                : new MscTaskResult<AuthTokenInfo>(null, parseError(method, new JSONException("bad token")));
        } catch (JSONException e) {
            return new MscTaskResult<AuthTokenInfo>(null, parseError(method, e));
        }
    }

    /**
     * The four calls that return a token share parseToken and differ only in the method name used
     * in messages.
     */
    static MscTaskResult<AuthTokenInfo> parseCreateAndAuthenticate(MscTaskResult<JSONObject> res) {
        return parseToken(res, METHOD_CREATE_AND_AUTHENTICATE);
    }

    static MscTaskResult<AuthTokenInfo> parseMigrateFromGWFAndLogin(MscTaskResult<JSONObject> res) {
        return parseToken(res, METHOD_MIGRATE_FROM_GWF_AND_LOGIN);
    }

    static MscTaskResult<AuthTokenInfo> parseGetOrMigrateAndLogin(MscTaskResult<JSONObject> res) {
        return parseToken(res, METHOD_GET_OR_MIGRATE_AND_LOGIN);
    }

    static MscTaskResult<AuthTokenInfo> parseGetMigrateWithFB(MscTaskResult<JSONObject> res) {
        return parseToken(res, METHOD_MIGRATE_WITH_FB);
    }

    /**
     * A WFN session from {"data": {"zid", "userId", "token", "expires"}}.
     */
    static MscTaskResult<MscSession> parseAuthenticateWithEmailOrUsername(MscTaskResult<JSONObject> res) {
        // Reuses the token parse, then copies its fields into a WFN session; a failed parse leaves
        // the session null and keeps the error.
        MscTaskResult<AuthTokenInfo> token = parseToken(res, METHOD_AUTHENTICATE_WITH_EMAIL);
        AuthTokenInfo info = token.getResult();
        MscSession session = info == null ? null : new MscSession(MscSession.SOCIAL_NETWORK_ID_WFN, info.getZid(),
            info.getUserId(), info.getToken(), info.getExpires());
        return new MscTaskResult<MscSession>(session, token.getError());
    }

    /**
     * The first account of the "data" list, or null when no account matched.
     */
    static MscTaskResult<AuthAccountInfo> parseGetAccount(MscTaskResult<JSONObject> res) {
        try {
            JSONObject json = data(res, METHOD_GET);
            if (json == null) {
                return new MscTaskResult<AuthAccountInfo>(null, res.getError());
            }
            // optJSONArray and optJSONObject return null instead of throwing, so a missing list or
            // an empty one such as {"data": []} gives a successful null result rather than an
            // error.
            JSONArray accounts = json.optJSONArray(DATA);
            JSONObject account = accounts == null ? null : accounts.optJSONObject(0);
            return new MscTaskResult<AuthAccountInfo>(account == null ? null : accountInfo(account), null);
        } catch (JSONException e) {
            return new MscTaskResult<AuthAccountInfo>(null, parseError(METHOD_GET, e));
        }
    }

    /**
     * Reads {"zid", "username", "email", "verified"}.
     */
    private static AuthAccountInfo accountInfo(JSONObject json) {
        // The third constructor argument is always null here; optString gives "" for a missing key
        // and optBoolean gives false.
        return new AuthAccountInfo(json.optString("zid"), json.optString("username"), null,
            json.optBoolean("verified"), json.optString("email"));
    }

    static MscTaskResult<List<AuthAccountInfo>> parseGetAccounts(MscTaskResult<JSONObject> res) {
        // The list is created before parsing, so even error results carry a non-null list.
        List<AuthAccountInfo> accounts = new ArrayList<AuthAccountInfo>();
        try {
            JSONObject json = data(res, METHOD_GET_ACCOUNTS);
            if (json == null) {
                return new MscTaskResult<List<AuthAccountInfo>>(accounts, res.getError());
            }
            // Unlike parseGetAccount, getJSONArray throws when "data" is missing, which turns into
            // an error.
            JSONArray list = json.getJSONArray(DATA);
            for (int i = 0; i < list.length(); i++) {
                accounts.add(accountInfo(list.getJSONObject(i)));
            }
            return new MscTaskResult<List<AuthAccountInfo>>(accounts, null);
        } catch (JSONException e) {
            // A failure part way through returns the accounts read so far together with the error.
            return new MscTaskResult<List<AuthAccountInfo>>(accounts, parseError(METHOD_GET_ACCOUNTS, e));
        }
    }

    static MscTaskResult<String> parseGetGwfToken(MscTaskResult<JSONObject> res) {
        try {
            JSONObject json = data(res, METHOD_GET_GWF_TOKEN);
            return json == null ? new MscTaskResult<String>(null, res.getError())
                : new MscTaskResult<String>(json.getString(DATA), null);
        } catch (JSONException e) {
            return new MscTaskResult<String>(null, parseError(METHOD_GET_GWF_TOKEN, e));
        }
    }

    static MscTaskResult<Boolean> parseCanMigrateWithFB(MscTaskResult<JSONObject> res) {
        try {
            JSONObject json = data(res, METHOD_CAN_MIGRATE_WITH_FB);
            // Failures report false along with the error, never null, so unboxing the result
            // cannot fail.
            return json == null ? new MscTaskResult<Boolean>(false, res.getError())
                : new MscTaskResult<Boolean>(json.getBoolean(DATA), null);
        } catch (JSONException e) {
            return new MscTaskResult<Boolean>(false, parseError(METHOD_CAN_MIGRATE_WITH_FB, e));
        }
    }
}

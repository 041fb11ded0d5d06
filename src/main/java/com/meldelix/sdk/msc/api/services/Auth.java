package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to Authorization services.
 */
public class Auth extends UserService {
    private static final String TAG = "Auth";

    private static final String PARAM_AUTH_SNID = "snid";
    private static final String PARAM_AUTH_USER_ID_NAME = "userId";
    private static final String PARAM_AUTH_EMAIL = "email";
    private static final String PARAM_AUTH_PASSWORD = "password";
    private static final String PARAM_AUTH_APPID = "appId";
    private static final String PARAM_AUTH_MASTER_EXPIRY = "masterExpires";
    private static final String PARAM_AUTH_MASTER_TOKEN = "masterToken";
    private static final String PARAM_AUTH_EXPIRES = "expires";
    private static final String PARAM_AUTH_TOKEN = "token";
    private static final String PARAM_AUTH_VALID = "valid";
    private static final String PARAM_AUTH_GWF_ID = "gwfId";
    private static final String PARAM_AUTH_ZID = "zid";
    private static final String PARAM_AUTH_NETWORK = "network";

    // Method names.
    private static final String METHOD_AUTH_ISSUE_TOKEN = "auth.issueToken";
    private static final String METHOD_AUTH_ISSUE_IMPERSONATION_TOKEN = "auth.issueImpersonationToken";
    private static final String METHOD_AUTH_VERIFY_USER_SESSION = "auth.verifyUserSession";
    private static final String METHOD_AUTH_GET_TOKEN_INFO = "auth.getTokenInfo";
    private static final String METHOD_AUTH_EXCHANGE_TOKEN = "auth.exchangeToken";
    private static final String METHOD_AUTH_REGISTER_DEVICE = "auth.registerDevice";

    /**
     * Issues an authentication token for a network user, using the given email and password.
     * The call is made without a session.
     *
     * Example Response:
     *  {
     *    "masterToken": "<master-token>",
     *    "zid": "<zid>",
     *    "masterExpires": 3600,
     *    "data": {
     *      "expires": 3600,
     *      "token": "<token>"
     *    }
     *  }
     *
     * @param snid network user id.
     * @param appId id of the calling application.
     * @param email user's email.
     * @param password user's password.
     * @param listener result callback
     */
    public static MscApiCall issueToken(MscSession.SNID snid,
                                        String appId,
                                        String email,
                                        String password,
                                        final MscResponseListener<AuthTokenInfo> listener) {
        // The call is built without a session, unlike the other calls here, so this works before
        // any WithFriends session exists.
        MscApiCall apiCall = constructIssueTokenFields(snid, appId, email, password);

        // The raw JSON result is turned into an AuthTokenInfo before the caller hears anything, so
        // the caller only ever receives a parsed token or an error, never the raw response.
        apiCall.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                MscTaskResult<AuthTokenInfo> authInfo = parseAuthTokenInfo(result);
                // A parse failure arrives as a result with an error and no data, so it is sent to
                // onError and onSuccess is never called with a null token.
                if (authInfo.getError() == null) {
                    listener.onSuccess(authInfo);
                } else {
                    listener.onError(authInfo.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                // Transport or server errors skip parsing and go straight to the caller's
                // listener.
                listener.onError(error);
            }
        });
        // The call is returned so the caller can keep a handle on the request that is already
        // running.
        return apiCall;
    }

    /**
     * Verify active session.
     * @param snid user id.
     * @param listener result callback
     */
    public static MscApiCall verifyUserSession(MscSession.SNID snid, final MscResponseListener<JSONObject> listener) {
        // Building the call looks up the WithFriends session first and throws
        // IllegalStateException if there is none, before any request is sent.
        MscApiCall apiCall = constructVerifySessionFields(snid);
        // The raw JSON response is passed through unparsed, so the listener receives the server's
        // object as is.
        apiCall.execute(listener);

        return apiCall;
    }

    /**
     * Returns information about a token.
     * snid and token determine what token information is returned.
     *
     * @param snid network userId
     * @param token token to look up
     * @param listener used to return the result
     * @return Meldelix APIRequest
     */
    public static MscApiCall getTokenInfo(MscSession.SNID snid, String token,
                                          final MscResponseListener<AuthTokenInfo> listener) {
        // Building the call throws IllegalStateException when no WithFriends session exists; a
        // JSON failure returns null instead of throwing.
        MscApiCall apiRequest = constructTokenInfoFields(snid, token);
        // The call is null if assembling its fields failed.
        if (apiRequest != null) {
            apiRequest.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                    MscTaskResult<AuthTokenInfo> authInfo = parseAuthTokenInfo(result);
                    if (authInfo.getError() == null) {
                        listener.onSuccess(authInfo);
                    } else {
                        listener.onError(authInfo.getError());
                    }
                }

                @Override
                public void onError(MscMeldelixError error) {
                    listener.onError(error);
                }
            });
        }
        // This may be null when the fields could not be assembled, and in that case the listener
        // is never called.
        return apiRequest;
    }

    /**
     * Exchanges the current WF session's token for a token of the given app.
     * @param snid
     * @param appId
     * @param listener
     * @return MscApiCall
     */
    public static MscApiCall exchangeToken(MscSession.SNID snid, String appId, final MscResponseListener<AuthTokenInfo> listener) {
        // Needs a WithFriends session; without one the lookup throws IllegalStateException before
        // any request is made.
        MscApiCall apiCall = constructExchangeTokenFields(snid, appId);

        apiCall.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {

                // The parsing here is the same as in issueToken, so the success path needs a
                // "data" object that holds token and expires, with zid inside it or beside it.
                MscTaskResult<AuthTokenInfo> authInfo = parseAuthTokenInfo(result);
                if (authInfo.getError() == null) {
                    listener.onSuccess(authInfo);
                } else {
                    listener.onError(authInfo.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });
        return apiCall;
    }

    /**
     * Issues an impersonation token for the given zid.
     *
     * @param snid
     * @param zid
     * @param listener
     * @return MscApiCall
     */
    public static MscApiCall issueImpersonationToken(MscSession.SNID snid,
                                                     String zid,
                                                     final MscResponseListener<JSONObject> listener) {
        // The impersonation call is sent under the current WithFriends session, and the lookup
        // throws if no such session exists.
        MscApiCall apiCall = constructIssueImpersonationTokenFields(snid, zid);
        // The listener gets the unparsed JSON response, not an AuthTokenInfo.
        apiCall.execute(listener);

        return apiCall;
    }

    /**
     * Registers the device for the given SNID and password.
     * The call is made with the current WF session.
     *
     * @param snid
     * @param password
     * @return MscApiCall
     */
    public static MscApiCall registerDevice(MscSession.SNID snid,
                                            String password,
                                            final MscResponseListener<JSONObject> listener) {
        // The snid and password are sent under the current WithFriends session; the lookup throws
        // if no such session exists.
        MscApiCall apiCall = constructRegisterDeviceFields(snid, password);
        apiCall.execute(listener);

        return apiCall;
    }

    /**
     * Builds the issueToken fields. A JSON failure is logged and null is returned instead of
     * thrown.
     */
    private static MscApiCall constructIssueTokenFields(MscSession.SNID snid,
                                                        String appId,
                                                        String email,
                                                        String password) {
        JSONObject fields = new JSONObject();
        MscApiCall apiCall = null;

        try {
            fields.put(PARAM_AUTH_SNID, snid.getStringValue());
            fields.put(PARAM_AUTH_EMAIL, email);
            fields.put(PARAM_AUTH_PASSWORD, password);
            fields.put(PARAM_AUTH_APPID, appId);

            // The session argument is null, so the request carries no user session.
            apiCall = new MscApiCall(METHOD_AUTH_ISSUE_TOKEN, fields, null);
        } catch (JSONException e) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling 'auth.issueToken' call: " + e.toString());
        }

        return apiCall;
    }

    /**
     * The session is looked up before the fields are built, so a missing WithFriends session
     * throws even when the fields would be valid.
     */
    private static MscApiCall constructRegisterDeviceFields(MscSession.SNID snid, String password) {
        JSONObject fields = new JSONObject();
        MscApiCall apiCall;

        // Register device is issued using a WF session.
        MscSession session = getWfUserSession();

        try {
            fields.put(PARAM_AUTH_SNID, snid.getStringValue());
            fields.put(PARAM_AUTH_PASSWORD, password);

            apiCall = new MscApiCall(METHOD_AUTH_REGISTER_DEVICE, fields, session);
        } catch (JSONException e) {
            apiCall = null;
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling 'auth.registerDevice' call: " + e.toString());
        }

        return apiCall;
    }

    /**
     * Builds the verifyUserSession call with only the snid field, attached to the WithFriends
     * session.
     */
    private static MscApiCall constructVerifySessionFields(MscSession.SNID userIdObj) {
        JSONObject fields = new JSONObject();
        MscApiCall apiCall;

        // Can only be used when in the context of a WF session.
        MscSession session = getWfUserSession();

        try {
            fields.put(PARAM_AUTH_SNID, userIdObj.getStringValue());

            apiCall = new MscApiCall(METHOD_AUTH_VERIFY_USER_SESSION, fields, session);
        } catch (JSONException e) {
            apiCall = null;

            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling 'auth.verifyUserSession' call: " + e.toString());
        }

        return apiCall;
    }

    /**
     * Builds the getTokenInfo call with the snid and the token to look up, attached to the
     * WithFriends session.
     */
    private static MscApiCall constructTokenInfoFields(MscSession.SNID userIdObj, String token) {
        JSONObject fields = new JSONObject();
        MscApiCall apiCall;

        // Can only be used when in the context of a WF session.
        MscSession session = getWfUserSession();

        try {
            fields.put(PARAM_AUTH_SNID, userIdObj.getStringValue());
            fields.put(PARAM_AUTH_TOKEN, token);

            apiCall = new MscApiCall(METHOD_AUTH_GET_TOKEN_INFO, fields, session);
        } catch (JSONException e) {
            apiCall = null;

            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling 'auth.getTokenInfo' call: " + e.toString());
        }

        return apiCall;
    }

    /**
     * Builds the exchangeToken call with the snid and the target appId, attached to the
     * WithFriends session.
     */
    private static MscApiCall constructExchangeTokenFields(MscSession.SNID userIdObj, String appId) {
        JSONObject fields = new JSONObject();
        MscApiCall apiCall;

        // Can only be used when in the context of a WF session.
        MscSession session = getWfUserSession();

        try {
            fields.put(PARAM_AUTH_SNID, userIdObj.getStringValue());
            fields.put(PARAM_AUTH_APPID, appId);

            apiCall = new MscApiCall(METHOD_AUTH_EXCHANGE_TOKEN, fields, session);
        } catch (JSONException e) {
            apiCall = null;

            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling 'auth.exchangeToken' call: " + e.toString());
        }

        return apiCall;
    }

    /**
     * Builds the impersonation call with the snid and the target zid, attached to the WithFriends
     * session.
     */
    private static MscApiCall constructIssueImpersonationTokenFields(MscSession.SNID snid,
                                                                     String zid) {
        JSONObject fields = new JSONObject();
        MscApiCall apiCall;

        // This call requires a WF session.
        MscSession session = getWfUserSession();

        try {
            fields.put(PARAM_AUTH_SNID, snid.getStringValue());
            fields.put(PARAM_AUTH_ZID, zid);

            apiCall = new MscApiCall(METHOD_AUTH_ISSUE_IMPERSONATION_TOKEN, fields, session);
        } catch (JSONException e) {
            apiCall = null;

            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling 'auth.issueImpersonationToken' call: " + e.toString());
        }

        return apiCall;
    }

    /**
     * Returns the WithFriends session. It throws IllegalStateException rather than returning null,
     * so callers never need a null check on the session.
     */
    private static MscSession getWfUserSession() {
        // 104 selects the WithFriends user session.
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);

        // A session that exists but is not on the WithFriends network is rejected the same way as
        // a missing one.
        if (session == null || !session.isWithFriendsNetwork()) {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession " +
                    "is not on the WithFriends network");
        }

        return session;
    }

    /**
     * Turns a raw JSON result into a token result. Exactly one of data and error is set, except
     * when the input already carries an error, in which case both stay null apart from that error.
     */
    static MscTaskResult<AuthTokenInfo> parseAuthTokenInfo(MscTaskResult<JSONObject> result) {
        AuthTokenInfo authInfo = null;
        MscMeldelixError error;

        try {
            if (result.getError() == null) {
                // Checks the result envelope before the "data" object is read.
                JSONObject jsonResult = MscResponseParser.verifyResult(result, TAG, METHOD_AUTH_EXCHANGE_TOKEN);
                JSONObject jsonObject = jsonResult.getJSONObject("data");

                // zid, token and expires are required, and a missing one throws JSONException and
                // becomes an error. The other fields use opt* calls, which default to an empty
                // string or false.
                // The master token and its expiry sit beside zid.
                JSONObject outer = jsonObject.has(PARAM_AUTH_ZID) ? jsonObject : jsonResult;
                String zid = outer.getString(PARAM_AUTH_ZID);
                String userId = jsonObject.optString(PARAM_AUTH_USER_ID_NAME);
                String tokenName = jsonObject.getString(PARAM_AUTH_TOKEN);
                // getInt also accepts a numeric string, so an "expires" of "3600" parses as 3600.
                int expires = jsonObject.getInt(PARAM_AUTH_EXPIRES);
                boolean isValid = jsonObject.optBoolean(PARAM_AUTH_VALID);
                String gwfId = jsonObject.optString(PARAM_AUTH_GWF_ID);
                String network = jsonObject.optString(PARAM_AUTH_NETWORK);
                String appId = jsonObject.optString(PARAM_AUTH_APPID);

                authInfo = new AuthTokenInfo(zid, userId, gwfId, appId, network, isValid,
                        outer.optInt(PARAM_AUTH_MASTER_EXPIRY), outer.optString(PARAM_AUTH_MASTER_TOKEN),
                        expires, tokenName);
                // This branch only runs when the error is null, so the error stays null and the
                // result holds just the token.
                error = result.getError();
            } else {
                error = result.getError();
            }
        } catch (JSONException e) {
            // Error parsing JSON.
            error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0,
                    "JSON exception iterating response for auth.exchangeToken: " + e.toString());
            // The parse error is logged here and also returned to the caller, so it is not lost
            // silently.
            Meldelix.log(Log.ERROR, TAG, error.getMessage());
        }

        return new MscTaskResult<AuthTokenInfo>(authInfo, error);
    }
}

/*
 * Sends authentication calls to a remote DAPI service through one shared instance that holds the
 * application context. Each public method packs its arguments into a JSONObject and passes it to
 * one of two private senders. executePublicDapiCall sends the request with no session data.
 * executeDapiCall looks up the UserSession for the given network and attaches its app id, token
 * and user. Replies arrive asynchronously on a TokenInfoResponseHandler or BooleanResponseHandler,
 * which turns them into calls on the caller's SocialResponseListener. ConnectionManager is
 * initialised with the stored context before every request, so callers need no separate setup
 * step.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.api.util.AuthTokenInfo;
import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth {
    /**
     * Package-visible so both response handlers log under the same tag as this class.
     */
    static final String TAG = Auth.class.getSimpleName();

    // Auth calls
    private static final String AUTH_REGISTER_DEVICE = "auth.registerDevice";
    /**
     * Method names sent as the DAPI method field; each one is used by exactly one public method
     * below.
     */
    private static final String AUTH_VERIFY_USER_SESSION = "auth.verifyUserSession";
    private static final String AUTH_ISSUE_TOKEN = "auth.issueToken";
    private static final String AUTH_EXCHANGE_TOKEN = "auth.exchangeToken";
    private static final String AUTH_ISSUE_IMPERSONATION_TOKEN = "auth.issueImpersonationToken";
    private static final String AUTH_GET_TOKEN_INFO = "auth.getTokenInfo";

    /**
     * Created lazily inside the synchronized getSharedInstance and never reset, so the first
     * context passed in serves the whole process.
     */
    private static Auth mAuth;

    private final Context mContext;

    private Auth(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static synchronized Auth getSharedInstance(Context context) {
        if (mAuth == null) {
            // Keeping the application context rather than the caller's avoids a static field
            // holding on to an Activity for the life of the process.
            mAuth = new Auth(context.getApplicationContext());
        }
        return mAuth;
    }

    /**
     * Sends a request with no session lookup, passing null where executeDapiCall passes the
     * session's app id and carrying no token or user. It therefore works before any session
     * exists, which registerDevice and issueToken rely on.
     */
    private void executePublicDapiCall(SNID network, String method, JSONObject params,
                                       ResponseListener<DAPIResponse> handler) {
        final String DAPI_URL = "https://api.meldelix.com/";
        DAPIRequest request = new DAPIRequest(DAPI_URL, method, params.toString(), null, handler);
        Log.d(TAG, method);
        // init runs before every request, so no method here depends on ConnectionManager having
        // been set up elsewhere.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Authenticated path: the request carries the stored session's credentials for the given
     * network.
     */
    private void executeDapiCall(SNID network, String method, JSONObject params,
                                 ResponseListener<DAPIResponse> handler) {
        UserSession session = UserSessionManager.getInstance(mContext).getSession(network);
        if (session == null) {
            // InvalidParameterException is unchecked and is thrown synchronously. The public
            // methods catch only JSONException, so a missing session reaches the caller as an
            // exception and the listener is never called.
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + network);
        } else {
            Log.d(TAG, method);
           
            final String DAPI_URL = "https://api.meldelix.com/";
            // The session supplies app id, DAPI token and DAPI user, and the network is passed
            // alongside them.
            DAPIRequest request = new DAPIRequest(
                    DAPI_URL,
                    method,
                    params.toString(),
                    session.mAppId,
                    network,
                    session.getDapiToken(),
                    session.getDapiUser(),
                    handler);
            ConnectionManager.INSTANCE.init(mContext);
            ConnectionManager.INSTANCE.executeRequest(request, null);
        }
    }

    /**
     * Registers the device and fetches a DAPI token for it.
     *
     * @param network SNID of the identity network this device should be authed via.
     * @param password The password sent with the registration request
     * @param listener Callback method for success or failure. Payload will contain the token info.
     */
    public void registerDevice(SNID network, String password, SocialResponseListener<AuthTokenInfo> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("password", password);
            // Uses the public path because a device being registered has no session yet.
            executePublicDapiCall(network, AUTH_REGISTER_DEVICE, params,
                    new TokenInfoResponseHandler(this, listener, 403));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to register device", e);
            // A JSONException from building params goes to the listener with code 429 and the
            // exception text instead of being rethrown. This pattern repeats in every method below
            // that fills params.
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Verifies a valid Meldelix User Account session for a user.
     *
     * @param network SNID of the identity network this user should be verified via.
     * @param listener Callback method for success or failure. Payload will contain the Boolean result.
     */
    public void verifyUserSession(SNID network, SocialResponseListener<Boolean> listener) {
        // Stays empty: the user's identity comes entirely from the session credentials that
        // executeDapiCall attaches, so no try block is needed.
        JSONObject params = new JSONObject();

        executeDapiCall(network, AUTH_VERIFY_USER_SESSION, params,
            new BooleanResponseHandler(this, listener, 403));
    }

    /**
     * IssueToken requests a DAPI token for the given email and password
     *
     * @param network SNID of the identity network this user should be verified via.
     * @param appId Meldelix AppId
     * @param email The email of the user to issue a token to
     * @param password The password of the user to issue a token to
     * @param listener Callback method for success or failure
     */
    public void issueToken(SNID network, String appId, String email, String password,
                           SocialResponseListener<AuthTokenInfo> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            params.put("appId", appId);

            // Public path: the email and password stand in for a session the user does not yet
            // have.
            executePublicDapiCall(network, AUTH_ISSUE_TOKEN, params,
                    new TokenInfoResponseHandler(this, listener, 403));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to issue token", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * ExchangeToken exchanges the user's current session for a DAPI token
     *
     * @param network SNID of the identity network this user should be verified via.
     * @param appId Meldelix AppId
     * @param listener Callback method for success or failure
     */
    public void exchangeToken(SNID network, String appId, SocialResponseListener<AuthTokenInfo> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);

            // Needs an existing session for the network; its token is sent together with appId.
            executeDapiCall(network, AUTH_EXCHANGE_TOKEN, params,
                    new TokenInfoResponseHandler(this, listener, 403));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to exchange token", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Issue a valid impersonation token for the given identity network id.
     *
     * @param network SNID of the identity network this user should be verified via.
     * @param zid The Zid to impersonate.
     * @param listener Callback method for success or failure
     */
    public void issueImpersonationToken(SNID network, String zid, SocialResponseListener<AuthTokenInfo> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("zid", zid);
            // The network is sent both inside params and as the request's network, which also
            // selects the session used.
            params.put("network", network.toString());

            executeDapiCall(network, AUTH_ISSUE_IMPERSONATION_TOKEN, params,
                    new TokenInfoResponseHandler(this, listener, 403));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to get impersonation token", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Get info about the given token
     *
     * @param listener Callback method for success or failure
     */
    public void getTokenInfo(SNID network, String token, SocialResponseListener<AuthTokenInfo> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);

            // The token to inspect travels in params, separate from the session token that
            // authenticates the call.
            executeDapiCall(network, AUTH_GET_TOKEN_INFO, params,
                    new TokenInfoResponseHandler(this, listener, 403));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to get token info", e);
            listener.onError(429, e.getMessage());
        }
    }
}

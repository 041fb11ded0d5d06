/*
 * Sends COPPA set requests for two kinds of user through one shared instance bound to the
 * application context. setGwf builds a JSON argument object and sends it with
 * executePublicDapiCall, which builds a DAPIRequest without any session values. setFacebook builds
 * a similar object and sends it with executeDapiCall, which first looks up the Facebook user
 * session and attaches its app id, token and user. Both pass the reply to
 * CoppaBooleanResponseHandler, which turns it into a true result or an error with code 403 for the
 * caller's listener. A failure while building the JSON is reported to the listener with code 429,
 * and no request is sent.
 */
package com.meldelix.api;

import android.content.Context;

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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * COPPA Object
 *
 * This class implements the COPPA APIs
 *
 */
public class Coppa {

    final static String TAG = Coppa.class.getSimpleName();

    private static final String COPPA_TYPE = "COPPA";

    private static final String COPPA_SOURCE = "msc";

    private static final String COPPA_SET_FACEBOOK = "coppa.set";

    /**
     * Created lazily by getSharedInstance and null until its first call.
     */
    private static Coppa mCoppa = null;

    private static final String COPPA_SET_GWF = "coppa.setGwf";

    private final Context mContext;

    private Coppa(Context context) {
        mContext = context;
    }

    /**
     * Return Coppa's static instance
     *
     * @param context
     *            android context
     * @return coppa class instance
     */
    public static synchronized Coppa getSharedInstance(Context context) {
        if (mCoppa == null) {
            // The application context is stored instead of the passed one, so the long-lived
            // instance does not hold on to an Activity or other short-lived context.
            mCoppa = new Coppa(context.getApplicationContext());
        }
        return mCoppa;
    }

    private void executePublicDapiCall(SNID snid, String dapiMethod, JSONObject dapiParams,
            ResponseListener<DAPIResponse> responseListener) {

        // No app id, token or user is attached here, unlike executeDapiCall, so this path needs no
        // stored session.
        DAPIRequest request = new DAPIRequest("https://api.service.example/", dapiMethod,
                dapiParams.toString(), null, responseListener);

        Log.d(TAG, dapiMethod);

        // The shared ConnectionManager is initialised with the stored context before each request
        // is handed to it.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    private void executeDapiCall(SNID snid, String dapiMethod, JSONObject dapiParams,
            ResponseListener<DAPIResponse> responseListener) {
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);

        // The method throws instead of reporting to the listener; the exception is unchecked and
        // is not caught by the JSONException handlers in the public methods, so it reaches the
        // caller of setFacebook.
        if (session == null) {
            throw new InvalidParameterException(
                    "User session is null. No valid session found for snid: " + snid);
        }

        Log.d(TAG, dapiParams.toString());
        Log.d(TAG, dapiMethod);

        DAPIRequest request = new DAPIRequest("https://api.service.example/", dapiMethod,
                dapiParams.toString(), session.mAppId, snid, session.getDapiToken(),
                session.getDapiUser(), responseListener);

        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Set Coppa for GWF user
     *
     * @param appId
     * @param username
     * @param passwordhash
     * @param birthday
     * @param listener
     */
    public void setGwf(String appId, String username, String passwordhash, String birthday,
            SocialResponseListener<Boolean> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("appId", appId);
            args.put("type", COPPA_TYPE);
            args.put("source", COPPA_SOURCE);
            args.put("gwfTokenName", username);
            args.put("gwfToken", passwordhash);
            args.put("birthday", birthday);

            // The arguments go out on the path without a session, and the handler reports any
            // failure with code 403.
            executePublicDapiCall(SNID.MeldelixWFN, COPPA_SET_GWF, args,
                    new CoppaBooleanResponseHandler(listener, 403));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to set coppa for GWF user", e);
            // This runs only if adding a value to the JSON object fails, so the listener gets an
            // error and nothing is sent.
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Set Coppa for FB User
     *
     * @param appId
     * @param facebookId
     * @param birthday
     * @param listener
     */
    public void setFacebook(String appId, String facebookId, String birthday,
            SocialResponseListener<Boolean> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("appId", appId);
            args.put("type", COPPA_TYPE);
            args.put("source", COPPA_SOURCE);
            args.put("zid", facebookId);
            args.put("birthday", birthday);

            executeDapiCall(SNID.Facebook, COPPA_SET_FACEBOOK, args,
                    new CoppaBooleanResponseHandler(listener, 403));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to set coppa for FB user", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Adapts ResponseListener to a SocialResponseListener<Boolean>: success yields true, and every
     * failure yields the code fixed at construction, with the server's message when there is one.
     */
    class CoppaBooleanResponseHandler implements ResponseListener<DAPIResponse> {

        private final SocialResponseListener<Boolean> mListener;

        private final int mErrorCode;

        public CoppaBooleanResponseHandler(SocialResponseListener<Boolean> listener,
                int errorCode) {
            mListener = listener;
            mErrorCode = errorCode;
        }

        @Override
        public void onSuccess(int responseCode, Header[] responseHeader, DAPIResponse response) {
            // A reply that arrives through onSuccess can still carry a failed call; a null
            // response and isSuccess false both go to onError, with a null message when the
            // response itself is null.
            if (response == null || !response.isSuccess()) {
                String error = response != null ? response.getDapiCallError() : null;
                Log.e(Coppa.TAG, "DAPI request failed: " + error);
                mListener.onError(mErrorCode, error);
                return;
            }
            Log.d(Coppa.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Coppa.TAG, "onsuccess, content: " + response);

            // If the caller's onRequestComplete throws, the exception is caught and the same
            // listener is told through onError, so one request can reach both callbacks.
            try {
                mListener.onRequestComplete(true);
            } catch (Exception e) {
                Log.e(Coppa.TAG, "Error notifying onRequestComplete listener", e);
                mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
            }

        }

        @Override
        public void onError(int responseCode, String errorMessage, DAPIResponse response) {
            Log.e(Coppa.TAG, "DAPI Error " + responseCode + errorMessage);
            // The incoming responseCode is only logged; the listener receives the stored code
            // instead.
            try {
                mListener.onError(mErrorCode, errorMessage);
            } catch (Exception e) {
                // If the listener's onError throws, it is called once more with a fixed message,
                // and a second throw leaves this handler.
                Log.e(Coppa.TAG, "Error notifying onError listener", e);
                mListener.onError(mErrorCode, "Error notifying onError listener");
            }
        }

    }
}

/*
 * Sends social requests (invite, help, gift, other) to other users through the requests.send
 * remote call. sendRequest fills the arguments, and executeDapiCall finds the user session for the
 * social network id, builds the request and dispatches it through ConnectionManager.
 * RequestResponseHandler then maps the reply onto the caller's SocialResponseListener. One
 * instance, bound to the application context, is shared.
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

import java.security.InvalidParameterException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requests {
    private static final String REQUESTS_SEND = "requests.send";
    private static final String TO_ZIDS = "toZids";
    private static final String TYPE = "type";
    private static final String MESSAGE = "message";

    /**
     * The constant names match the type values listed in the sendRequest description.
     */
    public static enum RequestType {
        invite,
        help,
        gift,
        other
    }

    static final String TAG = Requests.class.getSimpleName();

    private final Context mContext;
    private static Requests mRequests;
    private Requests(Context context) {
        mContext = context;
    }

    /**
     * Only the application context is kept, so the shared instance holds no activity; the first
     * call creates it.
     */
    public static synchronized Requests getSharedInstance(final Context context) {
        if (mRequests == null) {
            mRequests = new Requests(context.getApplicationContext());
        }

        return mRequests;
    }

    /**
     * Throws InvalidParameterException when no session exists for snId, and sendRequest does not
     * catch it, so it reaches the caller. The session supplies the app id, token and user for the
     * request.
     */
    private void executeDapiCall(SocialUtil.SNID snId, String request, JSONObject args, ResponseListener<DAPIResponse> handler) {
        UserSessionManager manager = UserSessionManager.getInstance(mContext);
        UserSession session = manager.getSession(snId);
        if (session == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snId);
        }

        Log.d(TAG, args.toString());
        Log.d(TAG, request);

        //Create DAPIRequest
        DAPIRequest dapiRequest = new DAPIRequest("https://api.studio.example/", request, args.toString(),
                session.mAppId, snId, session.getDapiToken(), session.getDapiUser(), handler);

        //Execute DAPIRequest
        ConnectionManager.INSTANCE.init(mContext);
        // init runs before every dispatch, so callers need no separate setup step.
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    /**
     * Sends a request to the given zids.
     * params:
     * "toZids" : [string],        //zids of the receivers
     * "type" : string,            //[invite, help, gift, other]
     * "message": "user message"
     */
    public void sendRequest(SocialUtil.SNID snId, JSONArray toIds, RequestType type, String message, JSONObject params, final SocialUtil.SocialResponseListener<JSONObject> listener) {
        // Checked first because every outcome, failures included, is delivered through the
        // listener.
        if (listener == null) {
            throw new InvalidParameterException("listener required for callbacks");
        }

        // A caller-supplied params object is modified in place: toZids, type and message overwrite
        // any keys of those names.
        if (params == null) {
            params = new JSONObject();
        }

        try {
            params.put(TO_ZIDS, toIds);
            params.put(TYPE, type);
            params.put(MESSAGE, message);

            // Every failure the handler reports carries 403 (HttpStatus.SC_FORBIDDEN), whatever
            // the actual response code.
            executeDapiCall(snId, REQUESTS_SEND, params, new RequestResponseHandler(listener, HttpStatus.SC_FORBIDDEN));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to register device", e);
            // Argument-building errors are reported at once with code 429 and the exception
            // message.
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Adapts transport callbacks to SocialResponseListener and replaces any response code with the
     * fixed mErrorCode.
     */
    class RequestResponseHandler implements ResponseListener<DAPIResponse> {
        private final SocialUtil.SocialResponseListener<JSONObject> mListener;
        private final int mErrorCode;
        public RequestResponseHandler(SocialUtil.SocialResponseListener<JSONObject> listener, int errorCode) {
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {
            JSONObject result;
            // A null or unsuccessful response counts as failure; its call error, or null when
            // there is no response, goes to onError.
            if (response != null && response.isSuccess()) {
                Log.d(TAG, "onsuccess, responseCode: " + responseCode);
                Log.d(TAG, "onsuccess, content: " + response);

                try {
                    result = response.getDataJSONObject();
                } catch(JSONException e) {
                    Log.e(TAG, "Missing data element from DAPI response");
                    mListener.onError(mErrorCode, "Missing data element from DAPI response");
                    // Returning here stops onRequestComplete from also firing after the error.
                    return;
                }

                try{
                    // Exceptions from the listener are logged and not rethrown out of this
                    // callback.
                    mListener.onRequestComplete(result);
                } catch(Exception e) {
                    Log.e(TAG, "Error notifying onRequestComplete listener", e);
                }
            } else {
                String callError = response != null ? response.getDapiCallError() : null;
                Log.e(TAG, "MeldelixAccount call request failed: " + callError);
                mListener.onError(mErrorCode, callError);
           }
        }

        @Override
        public void onError(int responseCode, String error, DAPIResponse response) {
            Log.e(TAG, "DAPIError: " + error);
            try {
                // The transport's responseCode is dropped; the listener always sees mErrorCode.
                mListener.onError(mErrorCode, error);
            } catch(Exception e) {
                Log.e(TAG, "Error notifying onError listener", e);
            }
        }
    }
}

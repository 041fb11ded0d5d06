/*
 * Sends requests to the identity service and turns the replies into Identity objects for a
 * caller's listener. Each of the three public request methods checks its arguments and builds a
 * JSON body. It then wraps the caller's listener in a response handler and passes everything to
 * executeDapiCall. executeDapiCall finds the user session for the snid and queues a DAPIRequest
 * through ConnectionManager. The handlers check the reply envelope, parse its data string and read
 * the "mappings" object, then call either onRequestComplete or onError on the listener. The
 * process shares one instance, which holds the application context.
 */
package com.meldelix.api;

import android.content.Context;
import android.text.TextUtils;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Identities {
    final static String TAG = Identities.class.getSimpleName();

    private static final String GET_IDENTITIES = "identities.get";
    private static final String ASSOCIATE_IDENTITIES = "identities.associate";
    private static final String ASSOCIATE_APP_IDENTITIES = "identities.appAssociate";
    private static final String PARAM_IDENTITIES_ZIDS = "zids";
    private static final String PARAM_IDENTITIES_ZID = "zid";
    private static final String PARAM_IDENTITIES_TOKEN = "token";
    private static final String PARAM_IDENTITIES_SNIDS = "snids";
    private static final String RESPONSE_MAPPINGS = "mappings";

    private final Context mContext;
    /**
     * Lazily created by getSharedInstance and never reset, so it keeps the first context it was
     * given for the life of the process.
     */
    private static Identities mIdentities = null;

    private Identities(Context context){
        mContext = context;
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; on later calls the context
     * argument is ignored.
     */
    public static synchronized Identities getSharedInstance(Context context) {
        if (mIdentities == null) {
            // Force app context since we use this as a long lived instance
            mIdentities = new Identities(context.getApplicationContext());
        }

        return mIdentities;
    }

    /**
     * Every public request path runs through here; the listener passed in receives the network
     * result. A missing session throws InvalidParameterException, but each caller invokes this
     * inside its try block, so that exception reaches the caller's listener as onError rather than
     * escaping.
     */
    private void executeDapiCall(SNID snid, String service, JSONObject body,
                                        ResponseListener<DAPIResponse> dapiListener) {
        // Get the session
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);
        if (session == null) {
            // Throw when there is no session for the given snid
            throw new InvalidParameterException("User session is null. Not a valid snid: " + snid);
        }

        Log.d(TAG, body.toString());
        Log.d(TAG, service);

        // The session supplies the app id, token and user, so the request goes out under the
        // identity of whoever holds the session for this snid.
        DAPIRequest request = new DAPIRequest("https://api.dapi-service.example/", service
                , body.toString(), session.mAppId, snid,
                session.getDapiToken(), session.getDapiUser(), dapiListener);

        // Runs on every send, ahead of executeRequest, so the manager has a context before the
        // request is queued.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * @param snid - Global namespace identifier
     */
    public void get(SNID snid, JSONArray zids, JSONArray snids,
                           SocialResponseListener<GetIdentityResponse> listener) {
        // A missing listener throws straight to the caller because nothing else could receive the
        // error; zids and snids are not checked here.
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(PARAM_IDENTITIES_ZIDS, zids);
            jsonBody.put(PARAM_IDENTITIES_SNIDS, snids);
            GetResponseHandler responseListener =
                    new GetResponseHandler(this, listener, 418);

            // Failures from building the body or from executeDapiCall fall into the catch below
            // and are reported through the listener with the fixed code, not thrown.
            executeDapiCall(snid, GET_IDENTITIES, jsonBody, responseListener);
        } catch (Exception e) {
            Log.e(TAG, "Unable to create getIdentitiesRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * @param snid - Global namespace identifier
     */
    public void appAssociate(SNID snid, JSONArray zids,
                             SocialResponseListener<List<Identity>> listener) {
        // Null or empty zids throw to the caller before any request is built; only failures after
        // this point are routed to the listener.
        if (zids == null || zids.length() < 1) {
            throw new InvalidParameterException("Must supply at least one zid to associate");
        }

        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(PARAM_IDENTITIES_ZIDS, zids);
            AssociateResponseHandler responseListener =
                    new AssociateResponseHandler(this, listener, 418);

            executeDapiCall(snid, ASSOCIATE_APP_IDENTITIES, jsonBody, responseListener);
        } catch (Exception e) {
            Log.e(TAG, "Unable to create appAssociateIdentitiesRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * @param snid - Global namespace identifier
     */
    public void associate(SNID snid, String zid, JSONObject token,
                             SocialResponseListener<List<Identity>> listener) {
        // TextUtils.isEmpty treats both null and "" as missing, so either throws before the
        // listener is checked.
        if (TextUtils.isEmpty(zid)) {
            throw new InvalidParameterException("Must supply a non-empty zid to associate user token with.");
        }

        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(PARAM_IDENTITIES_ZID, zid);
            // The body carries exactly the zid and the token; the reply is parsed by the same
            // handler as appAssociate.
            jsonBody.put(PARAM_IDENTITIES_TOKEN, token);
            AssociateResponseHandler responseListener =
                    new AssociateResponseHandler(this, listener, 418);

            executeDapiCall(snid, ASSOCIATE_IDENTITIES, jsonBody, responseListener);
        } catch (Exception e) {
            Log.e(TAG, "Unable to create associateIdentitiesRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Handles replies for associate and appAssociate. It turns a flat "mappings" object into a
     * list of Identity, so {"z1":"s1"} becomes one Identity with zid "z1" and snid "s1".
     */
    static class AssociateResponseHandler implements ResponseListener<DAPIResponse> {
        private final SocialResponseListener<List<Identity>> mListener;
        /**
         * Whatever code the handler was built with is reported on every failure, and the service's
         * own error type is discarded.
         */
        private final int mErrorCode;
        final Identities identities;

        public AssociateResponseHandler(Identities identities, SocialResponseListener<List<Identity>> listener, int errorCode) {
            this.identities = identities;
            mListener = listener;
            mErrorCode = errorCode;
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
            List<Identity> result = null;

            // A null response or one not marked successful ends here; msg stays null when content
            // is null, so the listener then sees "Identities request failed: null".
            if (content == null || content.isSuccess() == false) {
                String msg = content != null ? content.getMsg() : null;
                Log.e(TAG, "DAPI Identities call request failed: " + msg);
                mListener.onError(mErrorCode, "Identities request failed: " + msg);
                return;
            }

            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + content);

            String responseBody = content.getData();
            // Covers both a null data string and an empty one, so the JSON parse below never sees
            // them.
            if (TextUtils.isEmpty(responseBody)) {
                Log.e(TAG, "Empty response");
                mListener.onError(mErrorCode, "Identities associate failed");
                return;
            }

            JSONObject response = null;
            try {
                response = new JSONObject(responseBody);
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse JSON reponse");
                mListener.onError(mErrorCode, "Identities associate failed");
                return;
            }

            try {
                // A parse failure is only logged; result stays null and the listener still
                // receives onRequestComplete(null), not onError.
                result = parseIdentityArray(response);
            } catch (Exception e) {
                Log.e(TAG, "Failed to retrieve result", e);
            }

            try {
                // Exceptions thrown by the caller's listener are caught so they do not propagate
                // back into the network layer.
                mListener.onRequestComplete(result);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int errorType, String message, DAPIResponse content) {
            Log.e(TAG, "Error Connecting to DAPI in Social Graph");
            try {
                mListener.onError(mErrorCode, message);
            } catch (Exception ex) {
                Log.e(TAG, "Error notifying listener of Identities Associate response", ex);
            }
        }

        /**
         * Returns null when "mappings" is absent or not an object, which reaches the listener as a
         * null result; each key becomes the zid and its string value the snid.
         */
        private List<Identity> parseIdentityArray(JSONObject reply) {
            ArrayList<Identity> result = null;

            JSONObject mappings = reply.optJSONObject(RESPONSE_MAPPINGS);
            if (mappings != null) {
                result = new ArrayList<Identity>();
                Iterator<?> iterZids = mappings.keys();
                while(iterZids.hasNext()) {
                    final String zid = (String) iterZids.next();
                    // optString yields an empty string rather than throwing if a value is missing,
                    // so an odd entry still produces an Identity.
                    final String snid = mappings.optString(zid);

                    result.add(new Identity(identities, zid, snid));
                }
            }

            return result;
        }
    }

    /**
     * Represents the result of Identities.get operation.
     * Holds a collection of Identities organized in a convenient format.
     */
    public static class GetIdentityResponse {
        /**
         * Passed on to every Identity built for this response.
         */
        final Identities identities;

        public GetIdentityResponse(Identities identities) {
            this.identities = identities;
            mIdentityMapping = new HashMap<String, List<Identity>>();
        }

        /**
         * Keyed by the zid from the top level of "mappings"; each list may be empty when that
         * zid's entry is not an object.
         */
        private Map<String, List<Identity>> mIdentityMapping;

        public void put(String zid, List<Identity> mappings) {
            mIdentityMapping.put(zid, mappings);
        }

        public List<Identity> get(String zid) {
            return mIdentityMapping.get(zid);
        }

        /**
         * Returns the map's live key view, so zids added later through put show up in it.
         */
        public Set<String> getZids() {
            return mIdentityMapping.keySet();
        }

        @Override
        public String toString() {
            return mIdentityMapping.toString();
        }
    }

    /**
     * Handles replies for get, where each zid in "mappings" maps to a nested object rather than a
     * single string.
     */
    static class GetResponseHandler implements ResponseListener<DAPIResponse> {
        private final SocialResponseListener<GetIdentityResponse> mListener;
        private final int mErrorCode;
        final Identities identities;

        public GetResponseHandler(Identities identities, SocialResponseListener<GetIdentityResponse> listener, int errorCode) {
            this.identities = identities;
            mListener = listener;
            mErrorCode = errorCode;
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
            GetIdentityResponse result = null;

            if (content == null || content.isSuccess() == false) {
                String msg = content != null ? content.getMsg() : null;
                Log.e(TAG, "DAPI Identities call request failed: " + msg);
                mListener.onError(mErrorCode, "Identities request failed: " + msg);
                return;
            }

            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + content);

            String responseBody = content.getData();
            if (TextUtils.isEmpty(responseBody)) {
                Log.e(TAG, "Empty response");
                mListener.onError(mErrorCode, "Identities request failed");
                return;
            }

            JSONObject response = null;
            try {
                response = new JSONObject(responseBody);
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse JSON reponse");
                mListener.onError(mErrorCode, "Identities request failed");
                return;
            }

            try {
                // As in the associate handler, a failure here leaves result null and the listener
                // gets onRequestComplete(null).
                result = parseIdentityMap(response);
            } catch (Exception e) {
                Log.e(TAG, "Failed to retrieve result", e);
            }

            try {
                mListener.onRequestComplete(result);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int errorType, String message, DAPIResponse content) {
            Log.e(TAG, "Error Connecting to DAPI in Social Graph");
            try {
                mListener.onError(mErrorCode, message);
            } catch (Exception ex) {
                Log.e(TAG, "Error notifying listener of Identities Get response", ex);
            }
        }

        /**
         * Returns null when "mappings" is missing. For {"z1":{"s1":"v1"}}, get("z1") holds one
         * Identity with zid "v1" and snid "s1".
         */
        private GetIdentityResponse parseIdentityMap(JSONObject reply) {
            GetIdentityResponse result = null;

            JSONObject mappings = reply.optJSONObject(RESPONSE_MAPPINGS);
            if (mappings != null) {
                result = new GetIdentityResponse(identities);

                Iterator<?> iterZids = mappings.keys();
                while(iterZids.hasNext()) {
                    final String zid = (String) iterZids.next();
                    // This local list shadows the identities field, so the Identity constructor
                    // below must use this.identities to reach the outer Identities instance.
                    final List<Identity> identities = new ArrayList<Identity>();

                    JSONObject snids = mappings.optJSONObject(zid);
                    if (snids != null) {
                        Iterator<?> iterSnids = snids.keys();
                        while(iterSnids.hasNext()) {
                            final String snid = (String) iterSnids.next();

                            // The Identity is built as (mapped value, snid key), so for get
                            // results getZid() returns the value and getSnid() returns the
                            // snid key. This matches how parseIdentityArray fills them.
                            identities.add(new Identity(this.identities, snids.optString(snid), snid));
                        }
                    }

                    // A zid whose value is not an object is still stored, with an empty list, so
                    // it appears in getZids.
                    result.put(zid, identities);
                }
            }

            return result;
        }
    }

    /**
     * Represents a single zid to snid mapping
     */
    public static class Identity {
        /**
         * Only stored; no method shown here reads it.
         */
        final Identities identities;

        public Identity(Identities identities, String zid, String snid) {
            this.identities = identities;
            mZid = zid;
            mSnid = snid;
        }

        private String mZid;
        private String mSnid;

        public String getZid() {
            return mZid;
        }

        public String getSnid() {
            return mSnid;
        }

        @Override
        public String toString() {
            // Produces "zid=<zid>,snid=<snid>", for example "zid=z1,snid=s1"; a null field prints
            // as "null".
            StringBuffer result = new StringBuffer();

            result.append("zid")
                    .append('=')
                    .append(mZid)
                    .append(',');

            result.append("snid")
                    .append('=')
                    .append(mSnid);

            return result.toString();
        }
    }
}

/*
 * Issues neighbor operations to the DAPI service under one social network's user session and
 * routes each reply to a caller's listener. Each public method checks its arguments first,
 * throwing InvalidParameterException before any request is made. It then builds a JSONObject of
 * parameters, pairs a response handler with an error code, and hands both to executeDapiCall. That
 * helper looks up the UserSession for the snid, builds a DAPIRequest and passes it to
 * ConnectionManager, and the handler later parses the reply and calls the listener. A failure to
 * build the parameters calls the listener's onError with 429 instead of sending anything. One
 * instance, built from the application context, is shared through a static field.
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
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state; each call builds a fresh handler, so separate requests do not share
 * listeners.
 */
public class Neighbors {
    /**
     * Also the log tag of the response handlers, which import it statically.
     */
    static final String TAG = Neighbors.class.getSimpleName();

    /**
     * DAPI method names, sent as the dapiMethod of each request.
     */
    private static final String ARE_NEIGHBORS = "neighbors.areNeighbors";
    private static final String CONFIRM_NEIGHBORS = "neighbors.confirm";
    private static final String DELETE_NEIGHBORS = "neighbors.remove";
    private static final String ADD_NEIGHBORS = "neighbors.add";
    private static final String DENY_NEIGHBORS = "neighbors.deny";
    private static final String GET_NEIGHBORS = "neighbors.get";
    private static final String GET_MUTUAL_NEIGHBORS = "neighbors.getMutualNeighbors";
    /**
     * Request parameter keys; neighborZids carries an array of ids, neighborZid a single id.
     */
    private static final String PARAM_NEIGHBOR_ZIDS = "neighborZids";
    private static final String PARAM_NEIGHBOR_ZID = "neighborZid";
    private static final String PARAM_WITH_TIMESTAMP = "withTimestamp";
    private static final String PARAM_STATE = "state";
    /**
     * Values sent under the state key by getSentInvites and getPendingInvites.
     */
    private static final String SENT_INVITE = "sentInvite";
    private static final String PENDING_INVITE = "pendingInvite";

    /**
     * Sent by areNeighbors with the caller's includePendingInvites flag.
     */
    private static final String PARAM_INCLUDE_PENDING = "includePending";
    /**
     * Zid field of response object
     */
    private static final String RESPONSE_FIELD_ZID = "zid";

    /**
     * Name field of response object
     */
    private static final String RESPONSE_FIELD_NAME = "name";

    /**
     * ExternalUid field of response object
     */
    private static final String RESPONSE_FIELD_SNUID = "snUid";

    /**
     * Locale field of response object
     */
    private static final String RESPONSE_FIELD_LOCALE = "locale";

    /**
     * Email field of response object
     */
    private static final String RESPONSE_FIELD_EMAIL = "email";

    /**
     * App user field of response object
     */
    private static final String RESPONSE_FIELD_APP_USER = "appUser";

    /**
     * Last login field of response object
     */
    private static final String RESPONSE_FIELD_LAST_LOGIN = "lastLogin";
    /**
     * Shared instance of Neighbors
     */
    private static Neighbors mNeighbors = null;
    /**
     * Application context used to look up user sessions and run requests
     */
    private final Context mContext;
    private static final String RESPONSE_DATA = "data";
    private static final String RESPONSE_RESULT = "result";
    
    private Neighbors(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the application context is
     * kept, and the context passed on any later call is ignored.
     */
    public static synchronized Neighbors getSharedInstance(Context context) {
        if (mNeighbors == null) {
            mNeighbors = new Neighbors(context.getApplicationContext());
        }
        return mNeighbors;
    }

    /**
     * Runs on the caller's thread up to the hand-off to ConnectionManager, so a missing session
     * surfaces as an exception here rather than through the listener.
     */
    private void executeDapiCall(SocialUtil.SNID snid, String dapiMethod, JSONObject dapiParams, ResponseListener<DAPIResponse> completionListener) {

        // The session is looked up on every call, so one created after getSharedInstance is still
        // found.
        UserSession userSession = UserSessionManager.getInstance(mContext).getSession(snid);

        // Not a JSONException, so the callers' catch blocks let it propagate to whoever called the
        // public method.
        if (userSession == null) {
            throw new InvalidParameterException("User session is null. Not a valid snid: " + snid);
        }
        Log.d(TAG, dapiParams.toString());
        Log.d(TAG, dapiMethod);
        // The request carries the serialized params plus the session's app id, token and user, and
        // the handler that will receive the reply.
        final DAPIRequest request = new DAPIRequest("https://api.dapi.example/", dapiMethod, dapiParams.toString(), userSession.mAppId,
                snid, userSession.getDapiToken(), userSession.getDapiUser(), completionListener);
        // init is repeated before every request, using the stored context.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Sends neighbors.add for the ids in jsonArray; server failures reach the listener with code
     * 415 through the list handler, and local parameter failures with 429.
     */
    public void add(SocialUtil.SNID snid, JSONArray jsonArray, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        //validate parameters
        if (jsonArray == null || jsonArray.length() < 1) {
            // The array is checked before the listener, so a call missing both reports the array.
            throw new InvalidParameterException("Must supply at least one neighbor to delete");
        }
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, jsonArray);
            final Neighbors$NeighborListResponseHandler neighborListHandler = new Neighbors$NeighborListResponseHandler(this, listener,
                    415);
            executeDapiCall(snid, ADD_NEIGHBORS, params, neighborListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create addNeighborsRequest", e);
            // Reached only when putting into params fails; no request is sent.
            listener.onError(429, e.getMessage());
        }

    }

    /**
     * Wraps the ids for the public overload, e.g. {"a","b"} becomes ["a","b"].
     */
    private void add(SocialUtil.SNID snid, String[] strings, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        add(snid, new JSONArray(Arrays.asList(strings)), listener);
    }

    /**
     * Same flow as add, sending neighbors.confirm with handler code 415.
     */
    public void confirm(SocialUtil.SNID snid, JSONArray jsonArray, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        //validate parameters
        if (jsonArray == null || jsonArray.length() < 1) {
            throw new InvalidParameterException("Must supply at least one neighbor to delete");
        }
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, jsonArray);
            final Neighbors$NeighborListResponseHandler neighborListHandler = new Neighbors$NeighborListResponseHandler(this, listener,
                    415);
            executeDapiCall(snid, CONFIRM_NEIGHBORS, params, neighborListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create confirmNeighborsRequest", e);
            // The 429 code here differs from the handler's 415, so a build failure and a server
            // failure reach the listener with different codes.
            listener.onError(429, e.getMessage());
        }
    }

    private void confirm(SocialUtil.SNID snid, String[] strings, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        confirm(snid, new JSONArray(Arrays.asList(strings)), listener);
    }

    /**
     * Same flow as add, sending neighbors.deny with handler code 415.
     */
    public void deny(SocialUtil.SNID snid, JSONArray jsonArray, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        //validate parameters
        if (jsonArray == null || jsonArray.length() < 1) {
            throw new InvalidParameterException("Must supply at least one neighbor to delete");
        }
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, jsonArray);
            final Neighbors$NeighborListResponseHandler neighborListHandler = new Neighbors$NeighborListResponseHandler(this, listener,
                    415);
            executeDapiCall(snid, DENY_NEIGHBORS, params, neighborListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create denyNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    private void deny(SocialUtil.SNID snid, String[] strings, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        deny(snid, new JSONArray(Arrays.asList(strings)), listener);
    }

    /**
     * Same flow as add, but it sends neighbors.remove, and server failures use code 418 instead of
     * 415.
     */
    public void remove(SocialUtil.SNID snid, JSONArray jsonArray, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        //validate parameters
        if (jsonArray == null || jsonArray.length() < 1) {
            throw new InvalidParameterException("Must supply at least one neighbor to delete");
        }
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, jsonArray);
            final Neighbors$NeighborListResponseHandler neighborListHandler = new Neighbors$NeighborListResponseHandler(this, listener,
                    418);
            executeDapiCall(snid, DELETE_NEIGHBORS, params, neighborListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create deleteNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    private void remove(SocialUtil.SNID snid, String[] strings, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        remove(snid, new JSONArray(Arrays.asList(strings)), listener);
    }

    /**
     * withTimestamp is both sent to the server and given to the handler, so true parses the data
     * as an id-to-value object and false as an array of ids; a reply in the other shape ends in
     * onError.
     */
    public void get(SocialUtil.SNID snid, boolean withTimestamp, SocialUtil.SocialResponseListener<ArrayList<Friend>> completionListener) {
        //validate parameters

        if (completionListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        // snid is not checked here; one without a session throws from executeDapiCall.
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_WITH_TIMESTAMP, withTimestamp);
            final Neighbors$FriendListResponseHandler friendListHandler = new Neighbors$FriendListResponseHandler(this, completionListener, withTimestamp,
                    416);
            executeDapiCall(snid, GET_NEIGHBORS, params, friendListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getNeighborsRequest", e);
            completionListener.onError(429, e.getMessage());
        }
    }

    /**
     * Calls neighbors.get with state pendingInvite and no withTimestamp key, so the handler parses
     * an array of ids; a parameter failure sends a fixed message rather than the exception text.
     */
    public void getPendingInvites(SocialUtil.SNID snid, SocialUtil.SocialResponseListener<ArrayList<Friend>> completionListener) {
        //validate parameters
        if (completionListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_STATE, PENDING_INVITE);
            final Neighbors$FriendListResponseHandler friendListHandler = new Neighbors$FriendListResponseHandler(this, completionListener, false,
                    416);
            // Same DAPI method as get; only the parameters differ.
            executeDapiCall(snid, GET_NEIGHBORS, params, friendListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getNeighbors request", e);
            completionListener.onError(429, "Unable to create getPendingNeighborInvites request");
        }
    }

    /**
     * Mirror of getPendingInvites, with state sentInvite.
     */
    public void getSentInvites(SocialUtil.SNID snid, SocialUtil.SocialResponseListener<ArrayList<Friend>> completionListener) {
        //validate parameters
        if (completionListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_STATE, SENT_INVITE);
            final Neighbors$FriendListResponseHandler friendListHandler = new Neighbors$FriendListResponseHandler(this, completionListener, false,
                    416);
            executeDapiCall(snid, GET_NEIGHBORS, params, friendListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getNeighbors request", e);
            completionListener.onError(429, "Unable to create getSentNeighborInvites request");
        }
    }

    /**
     * TextUtils.isEmpty rejects both a null and an empty zid2. The reply goes through the boolean
     * handler with code 418, and includePending is sent alongside the id.
     */
    public void areNeighbors(SocialUtil.SNID snid, String zid2, boolean includePendingInvites,
                                    SocialUtil.SocialResponseListener<Boolean> completionListener) {
        //validate parameters
        if (TextUtils.isEmpty(zid2)) {
            throw new InvalidParameterException("Must supply a non-empty zid to areNeighbors " + "zid2 was " + zid2);
        }
        if (completionListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZID, zid2);
            params.put(PARAM_INCLUDE_PENDING, includePendingInvites);
            final Neighbors$BooleanResponseHandler booleanResponseHandler = new Neighbors$BooleanResponseHandler(this, completionListener,
                    418);
            executeDapiCall(snid, ARE_NEIGHBORS, params, booleanResponseHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create areNeighborsRequest", e);
            // Only a JSONException from the puts lands here, reported with 429 and its message.
            completionListener.onError(429, e.getMessage());
        }
    }

    /**
     * Sends neighbors.getMutualNeighbors for zid2 and parses the reply as an array of ids,
     * reporting server failures with code 418.
     */
    public void getMutualNeighbors(SocialUtil.SNID snid, String zid2, SocialUtil.SocialResponseListener<ArrayList<Friend>> completionListener) {
        //validate parameters
        if (TextUtils.isEmpty(zid2)) {
            throw new InvalidParameterException("Must supply a non-empty zid to getMutualNeighbors " + "zid2 was " + zid2);
        }
        if (completionListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZID, zid2);
            final Neighbors$FriendListResponseHandler friendListHandler = new Neighbors$FriendListResponseHandler(this, completionListener, false,
                    418);
            executeDapiCall(snid, GET_MUTUAL_NEIGHBORS, params, friendListHandler);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getMutualNeighborsRequest", e);
            completionListener.onError(429, e.getMessage());
        }
    }
}

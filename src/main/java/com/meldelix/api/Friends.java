/*
 * Builds friend-graph requests to the DAPI service for a social network id and routes each
 * response to a handler that calls back a SocialResponseListener. Each public method checks its
 * arguments, packs them into a JSON object of named parameters and hands it, with a method name,
 * to executeDapiCall. That method looks up the user session for the snid and queues a DAPIRequest
 * through ConnectionManager. A shared instance built from the application context comes from
 * getSharedInstance. JSON errors while building parameters go to the listener with code 429, while
 * argument checks throw InvalidParameterException.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {

    /**
     * Also used by the response handlers, which log under this tag.
     */
    static final String TAG = Friends.class.getSimpleName();

    /**
     * Keys of the JSON request body.
     */
    private static final String PARAM_SNID = "snid";
    private static final String PARAM_USERNAME = "name";
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_FIRST_NAME = "firstName";
    private static final String PARAM_LAST_NAME = "lastName";
    private static final String PARAM_IMAGE = "image";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_FRIEND_ZIDS = "friendZids";
    private static final String PARAM_FRIEND_ZID = "friendZid";

    private static final String PARAM_INCLUDE_PENDING = "includePending";
    private static final String PARAM_WITH_INFO = "withInfo";
    private static final String PARAM_FILTER_NEIGHBORS = "filterNeighbors";
    private static final String PARAM_FILTER_FRIENDS = "filterFriends";
    private static final String PARAM_FORCE_REFRESH = "forceRefresh";
    private static final String PARAM_ALL_FRIENDS = "allFriends";
    private static final String PARAM_MUTUAL_FRIENDS_THRESHOLD = "mutualFriendsThreshold";
    private static final String PARAM_OPT_IN_CHECK_ON = "optInCheckOn";

    /**
     * DAPI method names handed to executeDapiCall.
     */
    private static final String ARE_FRIENDS = "friends.areFriends";
    private static final String CONFIRM_FRIEND = "friends.confirm";
    private static final String DENY_FRIEND = "friends.deny";
    private static final String GET_LIST = "friends.getList";
    private static final String GET_MUTUAL_FRIENDS = "friends.getMutualFriends";
    private static final String ADD_FRIEND = "friends.add";
    private static final String REMOVE_FRIEND = "friends.remove";
    private static final String GET_ACTIVE_FRIENDS = "friends.getActiveFriends";
    private static final String GET_ACTIVE_FRIENDS_OF_FRIENDS = "friends.getActiveFriendsOfFriends";
    private static final String GET_NON_NEIGHBOR_FRIENDS = "friends.getNonNeighborFriends";

    private final Context mContext;

    /**
     * Created on first use in getSharedInstance and then reused; it holds the application context,
     * not the caller's.
     */
    private static Friends mFriends;

    private Friends(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances; the context
     * from the first call is kept and later ones are ignored.
     */
    public static synchronized Friends getSharedInstance(Context context) {
        if (mFriends == null) {
            mFriends = new Friends(context.getApplicationContext());
        }
        return mFriends;
    }

    /**
     * Throws InvalidParameterException when there is no session for the snid, so each public
     * method passes that to its own caller instead of to the listener. The request carries the
     * session's app id, DAPI token and DAPI user, and its response goes to the given handler.
     */
    private void executeDapiCall(SocialUtil.SNID snid, String methodName, JSONObject postParams,
                                               ResponseListener<DAPIResponse> listener) {
        UserSession userSession = UserSessionManager.getInstance(mContext).getSession(snid);
        if (userSession == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: "
                    + snid);
        }

        Log.d(TAG, postParams.toString());
        Log.d(TAG, methodName);

        // The body is the string form of the parameter object, so a caller's later changes to
        // postParams have no effect on the request.
        DAPIRequest request = new DAPIRequest("https://dapi.example/", methodName, postParams.toString(),
                userSession.mAppId, snid, userSession.getDapiToken(), userSession.getDapiUser(), listener);
        // The connection manager is initialised with the application context before every request,
        // not once.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Needs a listener and at least one friend zid; an empty or null array throws before any JSON
     * is built.
     */
    public void add(SocialUtil.SNID snid, String zid, JSONArray friendZids,
                    SocialUtil.SocialResponseListener<Map<String, Boolean>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        if (friendZids == null || friendZids.length() == 0) {
            throw new InvalidParameterException("Need to provide at least one zid to add as friend");
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_SNID, snid);
            // With org.json, putting a null zid removes the key, so a null zid is left out of the
            // body rather than sent as null.
            postParams.put(PARAM_ZID, zid);
            postParams.put(PARAM_FRIEND_ZIDS, friendZids);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create add friend request", e);
            // The listener gets code 429 with the JSON exception text, and nothing is sent.
            listener.onError(429, e.getMessage());
            return;
        }
        // The handler is given 411 as the code for its own failures.
        executeDapiCall(snid, ADD_FRIEND, postParams, new FriendsAddResponseHandler(this, listener, 411));
    }

    /**
     * Same checks and body as add, sent as friends.confirm.
     */
    public void confirm(SocialUtil.SNID snid, String zid, JSONArray friendZids,
                        SocialUtil.SocialResponseListener<Map<String, Boolean>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        if (friendZids == null || friendZids.length() == 0) {
            throw new InvalidParameterException("Need to provide at least one zid to confirm as friend");
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_SNID, snid);
            postParams.put(PARAM_ZID, zid);
            postParams.put(PARAM_FRIEND_ZIDS, friendZids);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create confirm friend request", e);
            listener.onError(429, e.getMessage());
            return;
        }
        executeDapiCall(snid, CONFIRM_FRIEND, postParams, new FriendsConfirmResponseHandler(
                this, listener, 411));
    }

    /**
     * Same checks and body as add, sent as friends.deny.
     */
    public void deny(SocialUtil.SNID snid, String zid, JSONArray friendZids,
                     SocialUtil.SocialResponseListener<Map<String, Boolean>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        if (friendZids == null || friendZids.length() == 0) {
            throw new InvalidParameterException("Need to provide at least one zid to deny friend");
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_SNID, snid);
            postParams.put(PARAM_ZID, zid);
            postParams.put(PARAM_FRIEND_ZIDS, friendZids);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create confirm friend request", e);
            listener.onError(429, e.getMessage());
            return;
        }
        executeDapiCall(snid, DENY_FRIEND, postParams, new FriendsDenyResponseHandler(this, listener, 411));
    }

    /**
     * Same checks and body as add, sent as friends.remove.
     */
    public void remove(SocialUtil.SNID snid, String zid, JSONArray friendZids,
                       SocialUtil.SocialResponseListener<Map<String, Boolean>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        if (friendZids == null || friendZids.length() == 0) {
            throw new InvalidParameterException("Need to provide at least one zid to remove");
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_SNID, snid);
            postParams.put(PARAM_ZID, zid);
            postParams.put(PARAM_FRIEND_ZIDS, friendZids);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create remove friend request", e);
            listener.onError(429, e.getMessage());
            return;
        }
        executeDapiCall(snid, REMOVE_FRIEND, postParams, new FriendsRemoveResponseHandler(this, listener, 411));
    }

    /**
     * Retrieves the current user's list of friends.
     * The result is delivered asynchronously to the listener.
     */
    public void getList(SocialUtil.SNID snid,
                        SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        JSONObject postParams = new JSONObject();
        try {
            // Friend details are always requested, so each returned entry can carry name and image
            // fields.
            postParams.put(PARAM_WITH_INFO, true);
            postParams.put(PARAM_SNID, snid);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            listener.onError(429, e.getMessage());
            return;
        }
        executeDapiCall(snid, GET_LIST, postParams,
                new FriendsGetListResponseHandler(this, listener, 411));
    }

    /**
     * Delegates with pending requests left out of the check.
     */
    public void areFriends(SocialUtil.SNID snid, String friendZid,
                                      SocialUtil.SocialResponseListener<Boolean> listener) {
        areFriends(snid, friendZid, false, listener);
    }

    /**
     * Checks whether the given zid is a friend of the current user.
     * The result is delivered asynchronously to the listener.
     *
     * @param listener - Social request listener for hitting the native callback
     */
    public void areFriends(SocialUtil.SNID snid, String friendZid,
                           boolean shouldIncludePending, SocialUtil.SocialResponseListener<Boolean> listener) {
        // TextUtils.isEmpty treats null and "" alike, so both throw here before the listener is
        // checked.
        if (TextUtils.isEmpty(friendZid)) {
            throw new InvalidParameterException(
                    "Must supply a non-empty zid to areFriends: friendZid was " + friendZid);
        }
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_FRIEND_ZID, friendZid);
            postParams.put(PARAM_INCLUDE_PENDING, shouldIncludePending);
            // The snid is sent as its toString text here, while add and the other list-changing
            // methods put the SNID object itself.
            postParams.put(PARAM_SNID, snid.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create areFriendsRequest", e);
            listener.onError(429, e.getMessage());
            return;
        }
        // The Boolean handler reports failures with code 418; a data element it cannot read
        // arrives as false, not as an error.
        executeDapiCall(snid, ARE_FRIENDS, postParams, new Friends$BooleanResponseHandler(this, listener,
                418));
    }

    /**
     * Retrieves the list of friends the current user has in common with the given zid.
     * The result is delivered asynchronously to the listener.
     *
     * @param listener - Social request listener that receives the result
     */
    public void getMutualFriends(SocialUtil.SNID snid, String friendZid,
                                 SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        // A null or empty friendZid throws before any parameters are built.
        if (TextUtils.isEmpty(friendZid)) {
            throw new InvalidParameterException(
                    "Must supply two non-empty zids to areFriends zid2 was " + friendZid);
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_FRIEND_ZID, friendZid);
            postParams.put(PARAM_SNID, snid.toString());
            postParams.put(PARAM_WITH_INFO, true);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getMutualFriendsRequest", e);
            listener.onError(429, e.getMessage());
            return;
        }
        // The list handler fails the whole call if any returned entry lacks a zid or cannot be
        // parsed.
        executeDapiCall(snid, GET_MUTUAL_FRIENDS, postParams,
                new Friends$FriendListResponseHandler(this, listener, 418));
    }

    public void getActiveFriends(SocialUtil.SNID snid,
                                 SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        // Delegates with neighbour filtering and the opt-in check both off.
        getActiveFriends(snid, false, false, listener);
    }

    /**
     * getActiveFriends method is used to get list of active users for the current snid
     *
     * @param snid The system from which the request is made. (snid)
     * @param filterNeighbors Set true to not get current neighbors as
     *                        result. (filterNeighbors)
     */
    public void getActiveFriends(SocialUtil.SNID snid, boolean filterNeighbors, boolean optInCheckOn,
                                 SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        JSONObject postParams = new JSONObject();
        try {
            // Both flags are always sent, including when false.
            postParams.put(PARAM_FILTER_NEIGHBORS, filterNeighbors);
            postParams.put(PARAM_OPT_IN_CHECK_ON, optInCheckOn);
            postParams.put(PARAM_SNID, snid.toString());
            postParams.put(PARAM_WITH_INFO, true);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getActiveFriendsRequest", e);
            listener.onError(429, e.getMessage());
            return;
        }
        executeDapiCall(snid, GET_ACTIVE_FRIENDS, postParams, new Friends$FriendListResponseHandler(this, listener,
                418));
    }

    /**
     * getActiveFriendsOfFriends method is used to get list of active friends of friends for the
     * current user.
     *
     * @param snid The system from which the request is made. (snid)
     * @param limit Maximum number of results; must be positive.
     * @param filterNeighbors Set true to not get current neighbors as result. (filterNeighbors)
     * @param mutualFriendsThreshold (optional) Minimum mutual Friends Count to return as
     *                               neighbors
     * @param filterFriends (optional) Set true to not get current friends as result.
     * @param allFriends (optional) Set true to get all friends of friends as result.
     * @param forceRefresh (optional) Set true to request a refresh of the result.
     */
    public void getActiveFriendsOfFriends(SocialUtil.SNID snid, int limit, boolean filterNeighbors,
                                          int mutualFriendsThreshold, boolean filterFriends,
                                          boolean allFriends, boolean forceRefresh,
                                          SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        // Zero and negative limits are rejected; for example a limit of 0 throws before any
        // request is built.
        if (limit <= 0) {
            throw new InvalidParameterException(
                    "getActiveFriendsOfFriends - Must pass a non-zero limit");
        }
        try {
            JSONObject postParams = new JSONObject();
            postParams.put(PARAM_SNID, snid);
            postParams.put(PARAM_LIMIT, limit);
            postParams.put(PARAM_FILTER_NEIGHBORS, filterNeighbors);
            postParams.put(PARAM_FILTER_FRIENDS, filterFriends);
            postParams.put(PARAM_FORCE_REFRESH, forceRefresh);
            postParams.put(PARAM_ALL_FRIENDS, allFriends);
            postParams.put(PARAM_WITH_INFO, true);

            // The threshold is sent only if the value is positive.
            if (mutualFriendsThreshold > 0) {
                // A threshold of 3 adds mutualFriendsThreshold 3 to the body; 0 or -1 leaves the
                // key out entirely.
                postParams.put(PARAM_MUTUAL_FRIENDS_THRESHOLD, mutualFriendsThreshold);
            }
            // The call sits inside the try, but only JSONException is caught here, so an
            // InvalidParameterException from a missing session still reaches the caller.
            executeDapiCall(snid, GET_ACTIVE_FRIENDS_OF_FRIENDS, postParams,
                    new Friends$FriendListResponseHandler(this, listener, 415));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create addNeighborsRequest", e);
            // The listener gets code 429 and the JSON exception text, and no request is sent.
            listener.onError(429, e.getMessage());
        }
    }

    public void getNonNeighborFriends(SocialUtil.SNID snid,
                                      SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(PARAM_WITH_INFO, true);
            postParams.put(PARAM_SNID, snid.toString());
            // As in getActiveFriendsOfFriends, a missing session throws to the caller, since only
            // JSONException is caught.
            executeDapiCall(snid, GET_NON_NEIGHBOR_FRIENDS, postParams,
                    new Friends$FriendListResponseHandler(this, listener, 416));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getNonNeighborFriends", e);
            listener.onError(429, e.getMessage());
        }
    }
}

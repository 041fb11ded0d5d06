package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscListener;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the friends endpoints; each async call checks its arguments, builds a
 * request from the current session and adapts the raw JSON reply for the caller's listener.
 */
public class Friends extends UserService {
    private static final String LOG_TAG = "Friends";

    // zids param name
    private static final String PARAM_FRIEND_ZIDS = "friendZids";

    // friends endpoints
    private static final String ADD_FRIEND = "friends.add";
    private static final String CONFIRM_FRIEND = "friends.confirm";
    private static final String DENY_FRIEND = "friends.deny";
    private static final String REMOVE_FRIEND = "friends.remove";
    private static final String GET_LIST = "friends.getList";
    private static final String ARE_FRIENDS = "friends.areFriends";
    private static final String GET_MUTUAL_FRIENDS = "friends.getMutualFriends";
    private static final String GET_ACTIVE_FRIENDS = "friends.getActiveFriends";
    private static final String GET_ACTIVE_FRIENDS_OF_FRIENDS = "friends.getActiveFriendsOfFriends";
    private static final String GET_NON_NEIGHBOR_FRIENDS = "friends.getNonNeighborFriends";

    // common parameter
    private static final String PARAM_FRIEND_ZID = "friendZid";
    private static final String PARAM_WITH_INFO = "withInfo";
    private static final String PARAM_INCLUDE_PENDING = "includePending";
    private static final String PARAM_LIMIT = "limit";
    
    private static final String PARAM_FILTER_NEIGHBORS = "filterNeighbors";
    private static final String PARAM_OPT_IN_CHECK_ON = "optInCheckOn";
    private static final String PARAM_FORCE_REFRESH = "forceRefresh";
    private static final String PARAM_ALL_FRIENDS = "allFriends";
    private static final String PARAM_FILTER_FRIENDS = "filterFriends";
    

    // generic names
    private static final String ZID_NAME = "zid";
    private static final String SNID_NAME = "snid";
    private static final String SNUID_NAME = "snUid";
    private static final String USER_NAME = "name";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String IMAGE_NAME = "image";

    private Friends() {
        // do nothing
    }

    /**
     * Adds the list of zids as friends.
     * @param zids The list of zids to add.
     * @param responseListener The listener to be notified when a response is received from the backend. 
     */
    public static MscApiCall add(final JSONArray zids, final MscResponseListener<Map<String, Boolean>> responseListener) {
        return executeFriendOperation(ADD_FRIEND, zids, responseListener);
    }

    /**
     * Confirm the list of zids as friends.
     * @param zids The list of zids to confirm.
     * @param responseListener The listener to be notified when a response is received from the backend. 
     */
    public static MscApiCall confirm(final JSONArray zids, final MscResponseListener<Map<String, Boolean>> responseListener) {
        return executeFriendOperation(CONFIRM_FRIEND, zids, responseListener);
    }

    /**
     * Deny the list of zids as friends.
     * @param zids The list of zids to deny.
     * @param responseListener The listener to be notified when a response is received from the backend. 
     */
    public static MscApiCall deny(final JSONArray zids, final MscResponseListener<Map<String, Boolean>> responseListener) {
        return executeFriendOperation(DENY_FRIEND, zids, responseListener);
    }
    
    /**
     * Removes the list of zids from the friends list.
     * @param zids The list of zids to remove.
     * @param responseListener The listener to be notified when a response is received from the backend. 
     */
    public static MscApiCall remove(final JSONArray zids, final MscResponseListener<Map<String, Boolean>> responseListener) {
        return executeFriendOperation(REMOVE_FRIEND, zids, responseListener);
    }
    
    /**
     * As remove, answering a list of {"zid", "status_code"} entries (200 for each zid the server
     * accepted), or null when the request failed.
     */
    public static MscApiCall remove(final JSONArray zids, final MscListener<JSONArray> listener) {
        return remove(zids, toStatusList(listener));
    }

    /** As confirm, answering the list remove(JSONArray, MscListener) answers. */
    public static MscApiCall confirm(final JSONArray zids, final MscListener<JSONArray> listener) {
        return confirm(zids, toStatusList(listener));
    }

    /** As deny, answering the list remove(JSONArray, MscListener) answers. */
    public static MscApiCall deny(final JSONArray zids, final MscListener<JSONArray> listener) {
        return deny(zids, toStatusList(listener));
    }

    private static MscResponseListener<Map<String, Boolean>> toStatusList(final MscListener<JSONArray> listener) {
        return new MscResponseListener<Map<String, Boolean>>() {
            @Override
            public void onSuccess(MscTaskResult<Map<String, Boolean>> result) {
                JSONArray list = null;
                if (result.getResult() != null) {
                    list = new JSONArray();
                    for (Map.Entry<String, Boolean> entry : result.getResult().entrySet()) {
                        try {
                            list.put(new JSONObject().put("zid", entry.getKey())
                                .put("status_code", entry.getValue() ? 200 : 400));
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Unable to build friend operation status", e);
                        }
                    }
                }
                listener.onSuccess(list);
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onSuccess(null);
            }
        };
    }

    /**
     * Shared by add, confirm, deny and remove. Throws on a null listener or an empty zid array
     * before any request is built. Returns null when the request cannot be created.
     */
    private static MscApiCall executeFriendOperation(final String method, final JSONArray zids, final MscResponseListener<Map<String, Boolean>> responseListener){
        // build task 
        MscApiCall zidsRequest = null;
        
        if(responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        if(zids == null || zids.length() == 0) {
            throw new InvalidParameterException("Need to provide at least one zid");
        }
        
        try {
            zidsRequest = getFriendTask(method, false);
            if (zidsRequest != null) {
                zidsRequest.getParameters().put(PARAM_FRIEND_ZIDS, zids);
                zidsRequest.execute(new MscResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(MscTaskResult<JSONObject> response) {
                        // A null response is dropped silently, so the caller's listener gets
                        // neither onSuccess nor onError in that case.
                        if (response != null) {
                            // The map may be null if parsing failed; the original error travels
                            // alongside it.
                            responseListener.onSuccess(new MscTaskResult<Map<String, Boolean>>(getFriendOperationResponse(response, method), response.getError()));
                        }
                    }
                    @Override
                    public void onError(MscMeldelixError error) {
                        responseListener.onError(error);
                    }
                });
            }
        } catch (JSONException e) {
            // The JSONException can come from the session fields or from adding parameters, in
            // which case execute may already have been skipped; null tells the caller nothing was
            // sent.
            Log.e(LOG_TAG, "Unable to create friend request for method " + method, e);
            zidsRequest = null;
        }
        return zidsRequest;
    }
    
    /**
     * Returns a list of the zids and snuids for friends of the current user.
     */
    @Deprecated
    public static MscTaskResult<List<Friend>> get() {

        MscApiCall zidsRequest = null;

        try {
            zidsRequest = getFriendTask("friends.get", true);

            if (zidsRequest != null) {
                MscTaskResult<JSONObject> response = zidsRequest.execute();
                if (response != null) {
                    // The endpoint name here is passed as a literal rather than a constant.
                    List<Friend> friends = getFriendResponses(response, "friends.get");

                    return new MscTaskResult<List<Friend>>(friends, response.getError());
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create get friend request", e);
        }
        return null;
    }

    /**
     * Returns a list of the zids and snuids for friends of the current user.
     */
    public static MscApiCall getList(final MscResponseListener<List<Friend>> responseListener) {

        // build task 
        MscApiCall zidsRequest = null;

        if (responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        try {
            zidsRequest = getFriendTask(GET_LIST, true);
            if (zidsRequest != null)  {
                zidsRequest.execute(new MscResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(MscTaskResult<JSONObject> response) {
                        if (response != null) {
                            List<Friend> friends = getFriendResponses(response, GET_LIST);

                            responseListener.onSuccess(new MscTaskResult<List<Friend>>(friends, response.getError()));
                        }                           
                    }

                    @Override
                    public void onError(MscMeldelixError error) {
                        responseListener.onError(error);
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create get friend request", e);
            zidsRequest = null;
        }
        return zidsRequest;
    }
    
    /**
     * Determines whether the given zid is a friend of the current user.
     * friendZid the zid being checked.
     */
    public static MscApiCall areFriends(String friendZid, final MscResponseListener<Boolean> responseListener) {
        return areFriends(friendZid, false, responseListener);

    }

    /**
     * Determines whether the given zid is a friend of the current user.
     * @param friendZid the zid being checked.
     * @param includePending whether or not to "consider pending invitations as mutual"
     */
    public static MscApiCall areFriends(String friendZid, boolean includePending, final MscResponseListener<Boolean> responseListener) {
        // build task 
        MscApiCall request = null;

        // validate parameter
        if (friendZid == null || friendZid.length() < 1) {
            // An empty zid is rejected before the listener check, so that error wins when both are
            // wrong.
            throw new InvalidParameterException("Must supply a non-empty zid to areFriends: friendZid was " + friendZid);
        }
        
        if (responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        try {
            request = getFriendTask(ARE_FRIENDS, false);
            if(request != null){
                request.getParameters().put(PARAM_FRIEND_ZID, friendZid);
                request.getParameters().put(PARAM_INCLUDE_PENDING, includePending);
                request.execute(new MscResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(MscTaskResult<JSONObject> response) {
                        if (response != null) {
                            Boolean value = null;
                            MscMeldelixError error = null;
                            try {
                                JSONObject jsonData = MscResponseParser.verifyResult(response, LOG_TAG, ARE_FRIENDS);
                                // The boolean parser is built with false, which is passed through
                                // as the parser's argument.
                                BooleanResponseParser parser = new BooleanResponseParser(false);
                                value = parser.parse(jsonData);
                            } catch (Exception e) {
                                // On a parsing failure the error is logged and passed to the
                                // listener's onError.
                                Meldelix.log(6, LOG_TAG, "JSON exception parsing response for " + ARE_FRIENDS + ": " + e.toString());
                                error = response.getError() != null ? response.getError()
                                        : new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception parsing response for " + ARE_FRIENDS + ": " + e.toString());
                            } 
                            if (error == null) {
                                responseListener.onSuccess(new MscTaskResult<Boolean>(value, response.getError()));
                            } else {
                                responseListener.onError(error);
                            }
                        }

                    }
                    @Override
                    public void onError(MscMeldelixError error) {
                        responseListener.onError(error);
                    }
                });
            }
            
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create areFriendsRequest", e);
            request = null;
        }
        return request;
    }

    /**
     * Gets a list of mutual friends. 
     * @param friendZid the zid to compare friends with.
     */
    public static MscApiCall getMutualFriends(String friendZid, final MscResponseListener<List<Friend>> responseListener) {
        // build task 
        MscApiCall zidsRequest = null;

        // validate parameter
        if (friendZid == null || friendZid.length() < 1) {
            // This message names areFriends although it is thrown from getMutualFriends.
            throw new InvalidParameterException("Must supply a non-empty zid to areFriends: friendZid was " + friendZid);
        }
        
        if (responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        try {
            zidsRequest = getFriendTask(GET_MUTUAL_FRIENDS, true);
            if (zidsRequest != null) {
                zidsRequest.getParameters().put(PARAM_FRIEND_ZID, friendZid);
                zidsRequest.execute(new MscResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(MscTaskResult<JSONObject> response) {
                        if (response != null) {
                            List<Friend> friends = getFriendResponses(response, GET_MUTUAL_FRIENDS);

                            responseListener.onSuccess(new MscTaskResult<List<Friend>>(friends, response.getError()));
                        }   
                    }
                    
                    @Override
                    public void onError(MscMeldelixError error) {
                        responseListener.onError(error);
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create get friend request", e);
            zidsRequest = null;
        }
        return zidsRequest;
    }

    /**
     * Get list of friends that are currently playing at least one of the same games.
     */
    public static MscApiCall getActiveFriends(final MscResponseListener<List<Friend>> responseListener) {
        // Both flags default to false, so neighbors are not filtered and opt-in is not checked.
        return getActiveFriends(false, false, responseListener);
    }

    /**
     * Get list of friends that are currently playing at least one of the same games.
     * 
     * @param filterNeighbors whether or not to include neighbors - If true, any friends in the user's neighborhood will be excluded
     * @param optInCheckOn whether or not to respect opt-in when filtering neighbors 
     */
    public static MscApiCall getActiveFriends(boolean filterNeighbors, boolean optInCheckOn, final MscResponseListener<List<Friend>> responseListener) {
        // build task 
        MscApiCall zidsRequest = null;

        if (responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        try {
            zidsRequest = getFriendTask(GET_ACTIVE_FRIENDS, true);
            if (zidsRequest != null) {
                zidsRequest.getParameters().put(PARAM_FILTER_NEIGHBORS, filterNeighbors);
                zidsRequest.getParameters().put(PARAM_OPT_IN_CHECK_ON, optInCheckOn);
                zidsRequest.execute(new MscResponseListener<JSONObject>() {

                    @Override
                    public void onSuccess(MscTaskResult<JSONObject> response) {
                        if (response != null) {
                            List<Friend> friends = getFriendResponses(response, GET_ACTIVE_FRIENDS);

                            responseListener.onSuccess(new MscTaskResult<List<Friend>>(friends, response.getError()));
                        }   
                    }

                    @Override
                    public void onError(MscMeldelixError error) {
                        responseListener.onError(error);
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create get friend request", e);
            zidsRequest = null;
        }
        return zidsRequest;
    }

    /**
     * Get list of friends of friends that are playing the same games as the user.  
     * @param limit - how many results to return
     * @param filterNeighbors - whether or not to include neighbors in the results
     * @param localRandomSeed - not sent with the request
     */
    public static MscApiCall getActiveFriendsOfFriends(int limit, boolean filterNeighbors, int localRandomSeed, boolean filterFriends, boolean allFriends, boolean forceRefresh, final MscResponseListener<List<Friend>> responseListener) {
        // build task 
        MscApiCall zidsRequest = null;

        if (responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        // Zero and negative limits are both rejected.
        if(limit <= 0) {
            throw new InvalidParameterException("getActiveFriendsOfFriends - Must pass a non-zero limit");
        }
        
        try {
            zidsRequest = getFriendTask(GET_ACTIVE_FRIENDS_OF_FRIENDS, true);
            if (zidsRequest != null) {
                JSONObject params = zidsRequest.getParameters();
                // If the request has no parameter object, nothing is executed, yet the unexecuted
                // request is still returned.
                if(params != null){
                    params.put(PARAM_LIMIT, limit);
                    params.put(PARAM_FILTER_NEIGHBORS, filterNeighbors);
                    params.put(PARAM_FILTER_FRIENDS, filterFriends);
                    params.put(PARAM_FORCE_REFRESH, forceRefresh);
                    params.put(PARAM_ALL_FRIENDS, allFriends);
                    zidsRequest.execute(new MscResponseListener<JSONObject>() {

                        @Override
                        public void onSuccess(MscTaskResult<JSONObject> response) {
                            if (response != null) {
                                List<Friend> friends = getFriendResponses(response, GET_ACTIVE_FRIENDS_OF_FRIENDS);

                                responseListener.onSuccess(new MscTaskResult<List<Friend>>(friends, response.getError()));
                            }   
                        }

                        @Override
                        public void onError(MscMeldelixError error) {
                            responseListener.onError(error);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create get friend request", e);
            zidsRequest = null;
        }
        return zidsRequest;
    }
    
    /**
     * Get list of friends that don't share the same neighborhood as the user.  
     */
    public static MscApiCall getNonNeighborFriends(final MscResponseListener<List<Friend>> responseListener) {
        // build task 
        MscApiCall zidsRequest = null;

        if (responseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        try {
            zidsRequest = getFriendTask(GET_NON_NEIGHBOR_FRIENDS, true);
            if (zidsRequest != null) {
                zidsRequest.execute(new MscResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(MscTaskResult<JSONObject> response) {
                        if (response != null) {
                            List<Friend> friends = getFriendResponses(response, GET_NON_NEIGHBOR_FRIENDS);

                            responseListener.onSuccess(new MscTaskResult<List<Friend>>(friends, response.getError()));
                        }   
                    }
                    
                    @Override
                    public void onError(MscMeldelixError error) {
                        responseListener.onError(error);
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create get friend request", e);
            zidsRequest = null;
        }
        return zidsRequest;
    }
    
    /**
     * Parses a friend operation task result, returning a map of each zid with its boolean result.
     * Returns null if unable to parse.
     */
    static Map<String, Boolean> getFriendOperationResponse(MscTaskResult<JSONObject> result, String method) {

        try {
            // Only an error-free result is parsed; any error gives null instead of a map.
            if (result.getError() == null) {
                JSONObject obj = MscResponseParser.verifyResult(result, LOG_TAG, method);

                if (obj != null) {
                    // getJSONObject throws instead of returning null when "data" is missing, so
                    // the null check below never fails and the exception path returns null.
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        Map<String, Boolean> friendResponse = new HashMap<String, Boolean>(data.length());
                        
                        Iterator<String> zuids = data.keys();
                        
                        if (zuids != null && friendResponse != null) {
                            while (zuids.hasNext()) {
                                Object zuid = zuids.next();
                                // A value that is not a boolean reads as false through optBoolean,
                                // e.g. {"123": "yes"} maps "123" to false.
                                friendResponse.put(zuid.toString(), data.optBoolean(zuid.toString()));
                            }
                        }
                        return friendResponse;    
                    }
                    return null;
                }
            }
        } catch (JSONException e) {
            Meldelix.log(6, LOG_TAG, "JSON exception iterating response for " + method + ": " + e.toString());
        }

        return null;
    }
    
    /**
     * Parses a getFriend task result, returning a list of friends from it's contents. 
     * If unable to parse or if the response doesn't contain any friends, an empty list is returned.
     */
    static List<Friend> getFriendResponses(MscTaskResult<JSONObject> result, String method) {

        // The list is created up front so every failure path still returns an empty, non-null
        // list.
        List<Friend> friendResponse = new ArrayList<Friend>();

        try {
            if (result.getError() == null) {
                JSONObject obj = MscResponseParser.verifyResult(result, LOG_TAG, method);

                if (obj != null) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        // A missing "list" throws and ends parsing, returning whatever friends
                        // were added so far, which is none.
                        JSONArray list = data.getJSONArray("list");

                        if (list != null) {
                            JSONObject friend;

                            int size = list.length();
                            
                            for (int i = 0; i < size; i++) {
                                friend = list.getJSONObject(i);
                                
                                if (friend != null) {
                                    friendResponse.add(new Friend(
                                            friend.getString(ZID_NAME),
                                            friend.optString(SNUID_NAME),
                                            friend.optString(USER_NAME),
                                            friend.optString(FIRST_NAME),
                                            friend.optString(LAST_NAME),
                                            friend.optString(IMAGE_NAME), friend));
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Meldelix.log(6, LOG_TAG, "JSON exception iterating response for " + method + ": " + e.toString());
        }

        return friendResponse;
    }

    /**
     * Creates request task for friends endpoints. 
     */
    private static MscApiCall getFriendTask(String method, boolean withInfo) throws JSONException {
        
        // Every request carries the session's snid and zid; withInfo is sent only when true and is
        // otherwise left out.
        MscSession currentSession = getUserSession(false);
        final JSONObject argsJson = new JSONObject();
        argsJson.put(SNID_NAME, currentSession.getSnid());
        argsJson.put(ZID_NAME, currentSession.getZid());

        if (withInfo) {
            argsJson.put(PARAM_WITH_INFO, true);
        }

        // The request is only built here; callers add their own parameters and then call execute.
        MscApiCall request = new MscApiCall(method, argsJson, currentSession);

        return request;
    }
}

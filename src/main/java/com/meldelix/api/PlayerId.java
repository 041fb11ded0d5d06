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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class for accessing the DAPI to manage a playerId.
 * A valid DAPI UserSession must exist in the UserSessionManager
 * before calling the methods.
 */
public class PlayerId {
    /**
     * Log tag shared by the response handlers in this package, so all player-id traffic logs under
     * one name.
     */
    static final String TAG = PlayerId.class.getSimpleName();
    private static final String PLAYER_ID_GET = "playerid.get";
    private static final String PLAYER_ID_ASSIGN = "playerid.assign";
    private static final String PLAYER_ID_REMOVE = "playerid.remove";
    private static final String PLAYER_ID_NETWORKIDS = "playerId.getNetworkIds";

    private final Context mContext;

    // Only initialize it the first time.
    private static PlayerId mAccount;

    /**
     * Gets an instance of this class
     * @param context Android context; its application context is kept
     * @return PlayerId instance
     */
    public synchronized static PlayerId getSharedInstance(Context context) {
        // The check and the assignment run under the class lock, so concurrent first callers still
        // get a single instance. The context of the first caller wins and later contexts are
        // ignored.
        if (mAccount == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold an Activity alive.
            mAccount = new PlayerId(context.getApplicationContext());
        }
        return mAccount;
    }

    private PlayerId(Context context) {
        mContext = context;
    }

    /**
     * Executes a given DAPI call.
     *
     * @param dapi
     *            The DAPI method
     * @param requestParams
     *            Request parameters
     * @param listener
     *            The response listener
     */
    private void executePublicDapiCall(SocialUtil.SNID snid, String dapi,
                                       JSONObject requestParams, ResponseListener<DAPIResponse> listener) {
        // No session credentials are attached here, unlike executeDapiCall. The snid parameter is
        // not used.
        DAPIRequest request = new DAPIRequest("https://api.service.example/",
                dapi, requestParams.toString(), null, listener);
        Log.d(TAG, requestParams.toString());
        Log.d(TAG, dapi);
        // init runs before every request, so the connection manager is ready even if this is the
        // first network call.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    private void executeDapiCall(SocialUtil.SNID snid, String dapi,
                                       JSONObject requestParams, ResponseListener<DAPIResponse> listener) {
        // Get the user session for snid
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);
        // Fails synchronously, before any request is built, and the listener is not called.
        // Callers must log a user in for this snid first or catch InvalidParameterException.
        if(session == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snid);
        }

        Log.d(TAG, requestParams.toString());
        Log.d(TAG, dapi);

        // The request carries the session's app id, DAPI token and user, so the call acts as that
        // session's user.
        DAPIRequest request = new DAPIRequest("https://api.service.example/",
                dapi, requestParams.toString(), session.mAppId, snid, session.getDapiToken(), session.getDapiUser(), listener);
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Retrieve the PlayerId for the current session user
     * @param networkIds List of network Ids to retrieve playerId
     * @param appIds List of application Ids
     * @param validNetworkSnids a list of valid network snids
     * @param listener listener for the query
     */
    public void getPlayerId(SocialUtil.SNID snid, ArrayList<String> networkIds, ArrayList<String> appIds, ArrayList<String> validNetworkSnids,
                            SocialUtil.SocialResponseListener<String> listener) {
        JSONObject obj = new JSONObject();
        SocialUtil.SocialResponseListener<String> mListener = listener;
        try {
            // Null lists are left out of the request entirely, not sent as empty arrays. An empty
            // list is still sent as [].
            if (networkIds != null) {
                JSONArray jsonNetworkIds = new JSONArray(networkIds);
                obj.put("networkIds", jsonNetworkIds);
            }

            if (appIds != null) {
                JSONArray jsonAppIds = new JSONArray(appIds);
                obj.put("appIds", jsonAppIds);
            }

            if (validNetworkSnids != null) {
                JSONArray jsonValidNetworkSnids = new JSONArray(validNetworkSnids);
                obj.put("validNetworkSnids", jsonValidNetworkSnids);
            }

            // 403 is the code every failure reported through this listener will carry, whatever
            // the server status was.
            executeDapiCall(snid, PLAYER_ID_GET, obj, new PlayerIdGetResponseHandler(this, mListener, 403));
        }catch (JSONException e) {
            Log.e(TAG, "Unable to get account info", e);
            // A JSON build failure is reported with 429 instead of 403, so callers can tell a
            // local encoding error from a server-side one.
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Assign a local playerId with a given playerId
     * @param networkId the network id to be assigned
     * @param playerId playerId to assign the network id
     * @param appId application id
     * @param listener the response listener
     */
    public void assignPlayerId(SocialUtil.SNID snid, String appId, String networkId, String playerId, SocialUtil.SocialResponseListener<Boolean> listener) {
        JSONObject obj = new JSONObject();
        SocialUtil.SocialResponseListener<Boolean> mListener = listener;
        try {
            obj.put("appId", appId);
            obj.put("networkId", networkId);
            obj.put("playerId", playerId);

            // Success is reported as true only; any failure goes to onError with 403.
            executeDapiCall(snid, PLAYER_ID_ASSIGN, obj, new PlayerIdBooleanResponseHandler(this, mListener, 403));
        }catch (JSONException e) {
            Log.e(TAG, "Unable to get account info", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Removes a PlayerId association
     * @param playerId the playerId to remove
     * @param appId application id
     * @param listener the response listener
     */
    public void removePlayerId(SocialUtil.SNID snid, String appId, String playerId, SocialUtil.SocialResponseListener<Boolean> listener) {
        JSONObject obj = new JSONObject();
        SocialUtil.SocialResponseListener<Boolean> mListener = listener;
        try {
            obj.put("appId", appId);
            obj.put("playerId", playerId);

            executeDapiCall(snid, PLAYER_ID_REMOVE, obj, new PlayerIdBooleanResponseHandler(this, mListener, 403));
        }catch (JSONException e) {
            Log.e(TAG, "Unable to get account info", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Retrieve NetworkIds for PlayerId list
     * @param playerIds the list of playerIds
     * @param appId applicationId
     * @param listener the response listener
     */
    public void getPlayerNetworkId(SocialUtil.SNID snid, ArrayList<String> playerIds, String appId,
                                   SocialUtil.SocialResponseListener<List<PlayerId$PlayerNetworkIds>> listener) {
        JSONObject obj = new JSONObject();
        SocialUtil.SocialResponseListener<List<PlayerId$PlayerNetworkIds>> mListener = listener;
        JSONArray playerAppIdsArray = new JSONArray();
        try {
            // A null playerIds list throws NullPointerException here rather than being omitted. An
            // empty list sends "playerIds": [].
            for (String pId : playerIds) {
                JSONObject playerAppIds = new JSONObject();
                // Each entry pairs one player with the same appId, e.g. ids [a, b] give
                // [{playerId:a, appId:X}, {playerId:b, appId:X}].
                playerAppIds.put("playerId", pId);
                playerAppIds.put("appId", appId);
                playerAppIdsArray.put(playerAppIds);
            }
            obj.put("playerIds", playerAppIdsArray);
            executeDapiCall(snid, PLAYER_ID_NETWORKIDS, obj, new PlayerIdNetworkIdGetResponseHandler(this, mListener, 403));
        }catch (JSONException e) {
            Log.e(TAG, "Unable to get account info", e);
            listener.onError(429, e.getMessage());
        }
    }

}

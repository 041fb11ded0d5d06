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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin client for the Match service: each public call checks its arguments, builds a JSON
 * parameter object and sends it as a DAPI request through ConnectionManager. Results and errors
 * always arrive asynchronously on the supplied listener, except argument and session checks, which
 * throw.
 */
public class Match {

    private static final String TAG = "Match";
    /**
     * Created lazily by getSharedInstance; the Context of the first caller is kept for the life of
     * the process and later contexts are ignored.
     */
    private static Match mMatch = null; // Singleton instance
    /**
     * Static, so one value is shared by every caller; isOptedIn and setOptedIn use it instead of
     * taking an snid argument.
     */
    private static SocialUtil.SNID mSnid = SocialUtil.SNID.Anonymous;
    private final Context mContext;

    /**
     * Constructor() - Match API constructor.
     *
     * @param context
     */
    private Match(Context context) {
        mContext = context;

        // Initialize the connection manager
        ConnectionManager.INSTANCE.init(mContext);
    }

    /**
     * Match.setSnid(SNID snid) - ignored when snid is null
     *
     * @param snid
     */
    public static void setSnid(SocialUtil.SNID snid) {
        // A null argument leaves the previous value in place, so mSnid never becomes null through
        // this setter.
        if (snid != null) {
            mSnid = snid;
        }
    }

    /**
     * Match.getSnid()
     */
    public static SocialUtil.SNID getSnid() {
        return mSnid;
    }

    /**
     * Match.getSharedInstance()
     *
     * @param context
     */
    public static synchronized Match getSharedInstance(Context context) {
        // Guarded by the synchronized method so concurrent first calls cannot build two instances
        // and initialise ConnectionManager twice with different contexts.
        if (mMatch == null) {
            mMatch = new Match(context);
        }

        return mMatch;
    }

    /**
     * Match.recommendFriends(zid, snid, appId, userAttr, numFriends, lowerLimit,
     * upperLimit, customValues, optionsJson, listener) -
     * Call into the Match service API to get the list of friendsIds (fzid) from
     * the server
     *
     * @param zid
     *            : A String object representing the zid of the user
     * @param snid
     *            : The SNID representing the snid
     * @param appId
     *            : The String representing the appid
     * @param userAttr
     *            : The String representing the userAttr
     * @param numFriends
     *            : An int representing the numFriends to be returned
     * @param lowerLimit
     *            : An int representing the lower limit to be returned
     * @param upperLimit
     *            : An int representing the upper limit to be returned
     * @param customValues
     *            : A String representing the collection of friends whose match score has to be returned
     * @param optionsJson
     *            : A String representing json that consists of the optional parameters
     * @param listener
     *            : The listener that will be notified of success/failed calls
     */
    private void recommendFriends(String zid, SocialUtil.SNID snid, String appId, String userAttr,
            int numFriends, int lowerLimit, int upperLimit, String customValues,
            String optionsJson, SocialUtil.SocialResponseListener<JSONArray> listener) throws JSONException {
        // A null options string means no optional parameters; a malformed one throws JSONException
        // to the caller before any request is built.
        JSONObject optionParams = null;
        if (null != optionsJson) {
            optionParams = new JSONObject(optionsJson);
        }
        recommendFriends(zid, snid, appId, userAttr, numFriends, lowerLimit, upperLimit, customValues, optionParams, listener);
    }

    /**
     * Match.recommendFriends(zid, snid, appId, userAttr, numFriends, lowerLimit,
     * upperLimit, customValues, optionsParams, listener) -
     * Call into the Match service API to get the list of friendsIds (fzid) from
     * the server
     *
     * @param zid
     *            : A String representing the zid of the user
     * @param snid
     *            : The SNID representing the snid
     * @param appId
     *            : The String representing the appid
     * @param userAttr
     *            : The String representing the userAttr
     * @param numFriends
     *            : An int representing the numFriends to be returned
     * @param lowerLimit
     *            : An int representing the lower limit to be returned
     * @param upperLimit
     *            : An int representing the upper limit to be returned
     * @param customValues
     *            : A String representing the collection of friends whose match score has to be returned
     * @param optionParams
     *            : A JSONObject that consists of the optional parameters
     * @param listener
     *            : The listener that will be notified of success/failed calls
     */
    public void recommendFriends(String zid, SocialUtil.SNID snid, final String appId,
            final String userAttr, int numFriends, int lowerLimit,
            int upperLimit, String customValues, JSONObject optionParams, SocialUtil.SocialResponseListener<JSONArray> listener) {

        // Verify the input data
        if (null == listener) {
            // Argument checks throw rather than report through the listener, because the listener
            // itself may be missing; snid is not checked here, and a null snid is rejected later
            // only if no session exists for it.
            throw new InvalidParameterException("recommendFriends - Need a listener to callback");
        }
        if (null == zid) {
            throw new InvalidParameterException("recommendFriends - Need valid zid");
        }
        if (null == appId) {
            throw new InvalidParameterException("recommendFriends - Need the appId");
        }
        if (null == userAttr) {
            throw new InvalidParameterException("recommendFriends - Need the userAttr parameter");
        }

        if (null == customValues) {
            throw new InvalidParameterException("recommendFriends - Need the customValues parameter");
        }

        try {
            JSONObject params = new JSONObject();
            // snid is put as the enum object, whereas the other two calls put mSnid.toString().
            params.put(PARAM_SNID, snid);
            params.put(PARAM_ZID, zid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_USERATTR, userAttr);
            params.put(PARAM_NUMFRIENDS, numFriends);
            params.put(PARAM_LOWERLIMIT, lowerLimit);
            params.put(PARAM_UPPERLIMIT, upperLimit);
            params.put(PARAM_CUSTOMVALUES, customValues);

            // Optional keys are copied after the required ones, so an option with the same name,
            // such as "numFriends", overwrites the required value.
            if (null != optionParams) {
                Iterator<String> it = optionParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    params.put(key, optionParams.get(key));
                }
            }
            // 421 is the code passed to the listener for any failure reported by the response
            // handler; request-building failures below use 429 instead.
            executeDapiCall(snid, MATCH_RECOMMEND_FRIENDS, params, new Match$MatchJSONArrayResponseHandler(this,
                    listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create recommendFriends request", e);
            // Only a JSONException reaches the listener; an InvalidParameterException from
            // executeDapiCall, such as a missing session, propagates to the caller.
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Match.isOptedIn(zid, appId, listener) -
     * Call into the Match service API to get the optinflag for a given zid, appid pair
     *
     * @param zid
     *            : A String object representing the zid of the user
     * @param appId
     *            : A String object representing the appId of the application
     * @param listener
     *            : The listener that will be notified of success/failed calls
     */
    public void isOptedIn(String zid, String appId, SocialUtil.SocialResponseListener<String> listener) {

        // Verify the input data
        if (null == listener) {
            throw new InvalidParameterException("isOptedIn - Need a listener to callback");
        }
        if (null == zid) {
            throw new InvalidParameterException("isOptedIn - Need valid zid");
        }
        if (null == appId) {
            throw new InvalidParameterException("isOptedIn - Need the appId");
        }
        try {
            JSONObject params = new JSONObject();
            // Always true, since setSnid never stores null and the field starts non-null; the snid
            // key is therefore always sent.
            if (null != mSnid) {
                params.put(PARAM_SNID, mSnid.toString());
            }
            params.put(PARAM_ZID, zid);
            params.put(PARAM_APPID, appId);
            // The handler passes the raw data string through, so the listener receives the
            // server's text unparsed, or null when it is absent or the literal "null".
            executeDapiCall(mSnid, MATCH_ISOPTEDIN, params, new Match$MatchStringResponseHandler(this, listener,
                    421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create isOptedIn request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Match.setOptedIn(optedIn, listener) -
     * Call into the Match service API to set the optinflag for a user
     *
     * @param optedIn
     *            : A boolean value of opt-in (T) or (F)
     * @param listener
     *            : The listener that will be notified of success/failed calls
     */
    public void setOptedIn(boolean optedIn, SocialUtil.SocialResponseListener<JSONObject> listener) {

        // Verify the input data
        if (null == listener) {
            throw new InvalidParameterException("setOptedIn - Need a listener to callback");
        }

        try {
            JSONObject params = new JSONObject();
            if (null != mSnid) {
                params.put(PARAM_SNID, mSnid.toString());
            }
            // zid and appId are not taken from the caller here; executeDapiCall fills them from
            // the current session for this method only.
            params.put(PARAM_OPTEDIN, optedIn);
            executeDapiCall(mSnid, MATCH_SETOPTEDIN, params, new Match$MatchResponseHandler(this, listener,
                    421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setOptedIn request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Match.executeDapiCall() - common method for executing the various api calls to the dapi
     *
     * @param snid
     *            : SNID - The snid value to be provided for the dapi call
     * @param dapiMethod
     *            : A string that represents the dapi methods
     * @param params
     *            : JSONObject object that is consists of the parameters to be sent in the dapi call
     * @param dapiHandler
     *            : A dapihandler object that acts on the response from the dapi
     */
    private void executeDapiCall(SocialUtil.SNID snid, String dapiMethod, JSONObject params, ResponseListener<DAPIResponse> dapiHandler) throws JSONException {
        // Requires a session for the given snid; without one the call throws
        // InvalidParameterException instead of sending a request.
        final UserSessionManager mSessionManager = UserSessionManager.getInstance(mContext);
        // Grab the current UserSession for the app
        UserSession session = mSessionManager.getSession(snid);
        if (session == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: "+snid);
        }

        // Add the session zid and app Id to the Json
        if (MATCH_SETOPTEDIN.equals(dapiMethod)) {
            params.put(PARAM_ZID, session.mZid);
            params.put(PARAM_APPID, session.mAppId);
        }
        Log.d(TAG, params.toString());
        Log.d(TAG, dapiMethod);

        // The request's appId always comes from the session, even when the caller supplied a
        // different appId in the params.
        DAPIRequest dapiRequest = new DAPIRequest(API_URL, dapiMethod, params.toString(), session.mAppId,
                snid, session.getDapiToken(), session.getDapiUser(), dapiHandler);

        // Initialize the connection manager
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    private static final String PARAM_SNID = "snid";
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_NUMFRIENDS = "numFriends";
    private static final String PARAM_LOWERLIMIT = "lowerLimit";
    private static final String PARAM_UPPERLIMIT = "upperLimit";
    private static final String PARAM_CUSTOMVALUES = "customValues";
    private static final String PARAM_MINVALUE = "minValue";
    private static final String PARAM_MAXVALUE = "maxValue";
    private static final String PARAM_APPID = "appId";
    private static final String PARAM_OPTEDIN = "optedIn";

    private static final String PARAM_INCREMENTFACTOR = "incrementFactor";
    private static final String PARAM_RELATIVE = "Relative";
    private static final String PARAM_ADDLFILTERS = "addlFilters";

    private static final String PARAM_OPTINCHECKON = "optInCheckOn";
    private static final String PARAM_USERATTR = "userAttr";
    private static final String PARAM_FORCEREFRESH = "forceRefresh";
    private static final String PARAM_BUCKETOUTPUT = "bucketOutput";

    /**
     * Every method name below is sent to this single endpoint; the DAPI method string picks the
     * operation.
     */
    public static final String API_URL = "https://api.social-service.example/";
    public static final String MATCH_RECOMMEND_FRIENDS = "Match.recommendFriends";
    public static final String MATCH_ISOPTEDIN = "Match.isOptedIn";
    public static final String MATCH_SETOPTEDIN = "Match.setOptedIn";

    public static final String FIELD_ZID = "zid";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_APP_USER = "appUser";
    public static final String FIELD_LOCALE = "locale";
    public static final String FIELD_SNUID = "snUid";
    public static final String FIELD_DOB = "dob";
    public static final String FIELD_FIRST_NAME = "firstName";
    public static final String FIELD_LAST_NAME = "lastName";
    public static final String FIELD_LAST_LOGIN = "lastLogin";

}

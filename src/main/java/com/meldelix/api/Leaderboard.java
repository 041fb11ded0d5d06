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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK module for connecting to Dapi leaderboard calls.
 */
public class Leaderboard {

    /**
     * API endpoint
     */
    public static final String API_URL = "https://api.example/";

    private final Context mContext;

    /**
     * Singleton instance
     */
    private static Leaderboard mLeaderboard = null;

    /**
     * Leaderboard methods.
     */
    public static final String LEADERBOARD_GETLIST = "Leaderboard.getList";
    /**
     * use this method name (below) to send request to set scores
     */
    public static final String LEADERBOARD_SETSCORE = "Leaderboard.setScore";
    /**
     * use this method name to create a new Leaderboard programmatically
     */
    public static final String LEADERBOARD_CREATE = "Leaderboard.create";
    /**
     * use this method name to delete a Leaderboard
     */
    public static final String LEADERBOARD_DELETE = "Leaderboard.delete";
    /**
     * use this method name to get the schema/config of an existing leaderboard
     */
    public static final String LEADERBOARD_GETCONFIG = "Leaderboard.getConfig";

    /**
     * filter used to retrieve the list; values: "friends", "surrounding", "top", "samples"
     */
    public static final String PARAM_FILTER = "filter";
    public static final String PARAM_FILTER_VALUE_FRIENDS = "friends";
    public static final String PARAM_FILTER_VALUE_SURROUNDING = "surrounding";
    public static final String PARAM_FILTER_VALUE_TOP = "top";
    public static final String PARAM_FILTER_VALUE_SAMPLES = "samples";
    public static final String PARAM_SAMPLES = "samples";

    /**
     * name of leaderboard
     */
    public static final String PARAM_NAME = "name";

    public static final String PARAM_EXTRA = "extra";

    public static final String PARAM_APPID = "appId";
    /**
     * optional snid of user
     */
    public static final String PARAM_SNID = "snid";
    /**
     * optional zid of user
     */
    public static final String PARAM_ZID = "zid";
    /**
     * leaderboard user ids for filtering the resulting leaderboard
     */
    public static final String PARAM_ZIDS = "zids";
    public static final String PARAM_MIN = "min";
    public static final String PARAM_MAX = "max";

    /**
     * number of items to return
     */
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_VALUE = "value";
    /**
     * sorting direction for items in the score list
     */
    public static final String PARAM_SORT = "sort";
    /**
     * the length of a time period in period units
     */
    public static final String PARAM_PERIODCOUNT = "periodCount";
    /**
     * timestamp of the start of the period
     */
    public static final String PARAM_PERIODSTART = "periodStart";
    public static final String PARAM_PERIOD = "period";
    public static final String PARAM_PERIODUNITS = "periodUnits";

    /**
     * Static, so the snid is shared by every request from every caller, not per instance.
     */
    private static SNID mSnid = SNID.Anonymous;

    /**
     * Private constructor
     *
     * @param context Android application context
     */
    private Leaderboard(Context context) {
        mContext = context;
        ConnectionManager.INSTANCE.init(mContext);
    }

    /**
     * Public access for the singleton instance (with context)
     */
    public static synchronized Leaderboard getSharedInstance(Context context) {
        // Only the first context passed is kept; later calls with a different context return the
        // instance bound to the original one.
        if (mLeaderboard == null) {
            mLeaderboard = new Leaderboard(context);
        }
        return mLeaderboard;
    }

    /**
     * Sets the SNID to be used with Leaderboard requests.
     *
     * @param snid SNID to use when making Leaderboard requests
     */
    public static void setSnid(SNID snid) {
        // A null snid is ignored, so mSnid always holds a non-null value, starting from
        // SNID.Anonymous.
        if (snid != null) {
            mSnid = snid;
        }
    }

    /**
     * Returns the snid currently set to be used with Leaderboard requests
     *
     * @return The SNID used with Leaderboard requests
     */
    public static SNID getSnid() {
        return mSnid;
    }

    /**
     * Converts the String to a JSONObject for passing to
     * {@link Leaderboard#getList(String, String, JSONObject, SocialResponseListener)}
     *
     * @param name     name of Leaderboard
     * @param filter   filter used to retrieve the list
     * @param jsonDict optional extra parameters as a JSON string
     * @param listener class called when response is received
     * @throws JSONException
     */
    private void getList(String name, String filter, String jsonDict,
                         SocialResponseListener<JSONArray> listener) throws JSONException {
        // A null JSON string becomes a null dict, which the public overload replaces with an empty
        // JSONObject. A malformed string throws JSONException to the caller instead of reaching
        // the listener.
        JSONObject dict = null;
        if (jsonDict != null) {
            dict = new JSONObject(jsonDict);
        }
        getList(name, filter, dict, listener);
    }

    /**
     * Get the list of members on this Leaderboard
     * Use {@link Leaderboard#setSnid(SNID)} to set snid
     *
     * @param name     name of Leaderboard
     * @param filter   filter used to retrieve the list
     * @param jsonDict optional extra parameters
     * @param listener class called when response is received
     */
    public void getList(final String name, final String filter, JSONObject jsonDict, final SocialResponseListener<JSONArray> listener) {

        // Null listener and null name are programming errors and throw immediately, before any
        // request state is built, since no callback would exist to report them.
        if (listener == null) {
            throw new InvalidParameterException("getList - Need a listener to callback");
        }
        if (name == null) {
            throw new InvalidParameterException("getList - Must specify the name of Leaderboard being accessed");
        }
        if (filter == null) {
            throw new InvalidParameterException("getList - Must specify the filter used to retrieve the list");
        }

        try {

            // JSONObject will have the form
            // { name:leaderboard_name, filter:'<filter>', <other params>...}
            if (jsonDict == null) {
                jsonDict = new JSONObject();
            }
            // name and filter are written after any caller-supplied entries, so they overwrite
            // "name" or "filter" keys already present in jsonDict. The caller's JSONObject is
            // modified in place, not copied.
            jsonDict.put(PARAM_NAME, name);
            jsonDict.put(PARAM_FILTER, filter);

            // An anonymous subclass is created for each request; the same handler class is used
            // with error code 421 for every network or server failure, while 429 below marks a
            // failure to build the request.
            executeDapiCall(mSnid, LEADERBOARD_GETLIST, jsonDict, new LeaderboardJSONArrayResponseHandler(
                    listener, 421) {});
        } catch (JSONException jsone) {
            Log.e(TAG, "Unable to create getList request", jsone);
            // A JSON failure is delivered asynchronously-style through the listener instead of
            // thrown, so callers handle build and network errors in one place. A JSONObject.put on
            // a String or int key only fails for invalid values, which here means a null name is
            // excluded above.
            listener.onError(429, jsone.getMessage());
        }
    }

    /**
     * Converts the string_data to a JSONObject and send the expected parameters to
     * {@link Leaderboard#setScore(String, int, JSONObject, SocialResponseListener)}
     *
     * @param name       name of Leaderboard to insert into
     * @param value      (absolute) score to set
     * @param stringDict optional extra parameters as a JSON string
     * @param listener   class called when response is received
     * @throws JSONException
     */
    private void setScore(String name, int value, String stringDict,
                          SocialResponseListener<JSONArray> listener) throws JSONException {
        // Same conversion as getList: null stays null, malformed text throws to the caller.
        JSONObject dict = null;
        if (stringDict != null) {
            dict = new JSONObject(stringDict);
        }
        setScore(name, value, dict, listener);
    }

    /**
     * Send score update to this Leaderboard
     *
     * @param name     name of Leaderboard to insert into
     * @param value    (absolute) score to set
     * @param jsonDict optional extra parameters
     * @param listener class called when response is received
     */
    public void setScore(final String name, final int value, JSONObject jsonDict, final SocialResponseListener<JSONArray> listener) {

        if (listener == null) {
            throw new InvalidParameterException("setScore - Need a listener to callback");
        }
        if (name == null) {
            throw new InvalidParameterException("setScore - Must specify the name of Leaderboard being accessed");
        }
        try {
            if (jsonDict == null)
                jsonDict = new JSONObject();
            // The caller's jsonDict is modified in place; any "name" or "value" entries it already
            // holds are replaced by the explicit arguments.
            jsonDict.put(PARAM_NAME, name);
            jsonDict.put(PARAM_VALUE, value);

            executeDapiCall(mSnid, LEADERBOARD_SETSCORE, jsonDict, new LeaderboardJSONArrayResponseHandler(
                    listener, 421) {});
        } catch (JSONException jsone) {
            Log.e(TAG, "Unable to create setScore request", jsone);
            listener.onError(429, jsone.getMessage());
        }
    }

    /**
     * Converts the String and send to
     * {@link Leaderboard#create(String, JSONObject, SocialResponseListener)}
     *
     * @param name       name of Leaderboard to create
     * @param stringDict optional: used to describe a Leaderboard
     * @param listener   class that will be called when response is received
     * @throws JSONException
     */
    private void create(String name,
                        String stringDict, SocialResponseListener<JSONObject> listener) throws JSONException {
        // Same conversion as getList: null stays null, malformed text throws to the caller.
        JSONObject dict = null;
        if (stringDict != null) {
            dict = new JSONObject(stringDict);
        }
        create(name, dict, listener);
    }

    /**
     * Create a Leaderboard with the passed in name and optional jsonDict
     *
     * @param name     name of Leaderboard to create
     * @param jsonDict optional: used to describe a Leaderboard
     * @param listener class that will be called when response is received
     */
    public void create(final String name, JSONObject jsonDict,
                       final SocialResponseListener<JSONObject> listener) {
        if (listener == null) {
            throw new InvalidParameterException("create - Need a listener to callback");
        }
        if (name == null) {
            throw new InvalidParameterException("create - Must specify the name of Leaderboard being accessed");
        }
        try {
            if (jsonDict == null)
                jsonDict = new JSONObject();
            jsonDict.put(PARAM_NAME, name);

            executeDapiCall(mSnid, LEADERBOARD_CREATE, jsonDict, new LeaderboardResponseHandler(
                    listener, 421) {});
        } catch (JSONException jsone) {
            Log.e(TAG, "Unable to create create request", jsone);
            listener.onError(429, jsone.getMessage());
        }
    }

    /**
     * Delete this Leaderboard
     *
     * @param name     name of Leaderboard being accessed
     * @param listener class called when response is received
     */
    public void delete(final String name, final SocialResponseListener<JSONArray> listener) {
        if (listener == null) {
            throw new InvalidParameterException("delete - Need a listener to callback");
        }
        if (name == null) {
            throw new InvalidParameterException("delete - Must specify the name of Leaderboard being accessed");
        }
        try {
            // No extra parameters are accepted; the request body holds only the leaderboard name.
            JSONObject jsonDict = new JSONObject();
            jsonDict.put(PARAM_NAME, name);
            executeDapiCall(mSnid, LEADERBOARD_DELETE, jsonDict, new LeaderboardJSONArrayResponseHandler(
                    listener, 421) {});
        } catch (JSONException jsone) {
            Log.e(TAG, "Unable to create delete request", jsone);
            listener.onError(429, jsone.getMessage());
        }
    }

    /**
     * Get the configuration (settings) of this Leaderboard
     *
     * @param name     name of Leaderboard being accessed
     * @param listener class called when response is received
     */
    public void getConfig(final String name, final SocialResponseListener<JSONObject> listener) {
        if (listener == null) {
            throw new InvalidParameterException("getConfig - Need a listener to callback");
        }
        if (name == null) {
            throw new InvalidParameterException("getConfig - Must specify the name of Leaderboard being accessed");
        }
        try {
            // No extra parameters are accepted; the request body holds only the leaderboard name.
            JSONObject jsonDict = new JSONObject();
            jsonDict.put(PARAM_NAME, name);
            executeDapiCall(mSnid, LEADERBOARD_GETCONFIG, jsonDict, new LeaderboardResponseHandler(
                    listener, 421) {});
        } catch (JSONException jsone) {
            Log.e(TAG, "Unable to create getConfig request", jsone);
            listener.onError(429, jsone.getMessage());
        }
    }

    /**
     * Executes Leaderboard request on a particular session.
     *
     * @param snid       SNID of requested session
     * @param methodName Dapi method to call
     * @param jsonDict   parameters to pass to Dapi
     * @param listener   class that will be called when response is returned
     */
    private void executeDapiCall(SNID snid, String methodName, JSONObject jsonDict,
                                 ResponseListener<DAPIResponse> listener) {

        // The session is looked up per call using the snid passed in, which the public methods
        // take from the static mSnid at call time; changing setSnid affects subsequent requests
        // only.
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);
        // No session is available for this snid.
        if (session == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snid);
        }

        Log.d(TAG, jsonDict.toString());
        Log.d(TAG, methodName);
        // Create the DAPI request to submit
        DAPIRequest request = new DAPIRequest(API_URL, methodName, jsonDict.toString(), session.mAppId, snid,
                session.getDapiToken(), session.getDapiUser(), listener);

        // init is called again before each request, in addition to the constructor, using the
        // context held by this instance.
        ConnectionManager.INSTANCE.init(mContext);
        // The request runs asynchronously; the outcome arrives only through the ResponseListener,
        // never as a return value.
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /******************************************************************
     * Listener Classes
     */

    /**
     * Generic Leaderboard request listener for responses that return a JSONObject.
     */
    class LeaderboardResponseHandler implements ResponseListener<DAPIResponse> {

        private final int mErrorCode;
        private final SocialResponseListener<JSONObject> mListener;

        /**
         * Constructor with the error code to use.
         *
         * @param errCode Code to use when notifying listeners of errors.
         */
        public LeaderboardResponseHandler(SocialResponseListener<JSONObject> listener, int errCode) {
            mErrorCode = errCode;
            mListener = listener;
        }

        /**
         * Successfully got a return from a server call
         *
         * @param responseCode
         * @param headers
         * @param response
         */
        @Override
        public void onSuccess(int responseCode, final Header[] headers, final DAPIResponse response) {
            // A null response or one whose isSuccess() is false is reported through
            // mListener.onError with mErrorCode, never through onRequestComplete, and processing
            // stops here.
            if ((response == null) || (!response.isSuccess())) {
                Log.e(TAG, "DAPI Match  call request failed: " + (response != null ? response.getMsg() : null));
                mListener.onError(mErrorCode, "DAPI Match request failed - content null or result is failure");
                return;
            }
            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + response);

            JSONObject data = null;
            try {
                String dataString = response.getDataString();
                Log.d(TAG, "onsucess, getDataString: " + dataString);

                // A missing or empty data element still counts as success.
                if ((dataString != null) && !dataString.equalsIgnoreCase("null") && !dataString.equalsIgnoreCase("[null]") && !dataString.equalsIgnoreCase("[false]")) {
                    data = response.getDataJSONObject();
                }
            } catch (JSONException json) {
                Log.e(TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Match request failed");
                return;
            }
            Log.d(TAG, "onsuccess, data: " + data);

            // Exceptions thrown by the caller's listener are caught and logged so they do not
            // propagate back into the connection layer that invoked onSuccess.
            try {
                mListener.onRequestComplete(data);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int code, String body, DAPIResponse content) {
            Log.e(TAG, "Error Connecting to DAPI in Match");
            // The transport status code and the DAPIResponse are dropped; the listener only sees
            // this handler's fixed mErrorCode plus the body text.
            try {
                mListener.onError(mErrorCode, body);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Match response", e);
            }
        }
    }

    class LeaderboardJSONArrayResponseHandler implements ResponseListener<DAPIResponse> {

        private final int mErrorCode;
        private final SocialResponseListener<JSONArray> mListener;

        /**
         * Constructor with the error code to use.
         *
         * @param errCode Code to use when notifying listeners of errors.
         */
        public LeaderboardJSONArrayResponseHandler(SocialResponseListener<JSONArray> listener, int errCode) {
            mErrorCode = errCode;
            mListener = listener;
        }

        /**
         * Successfully got a return from a server call
         *
         * @param responseCode
         * @param headers
         * @param response
         */
        @Override
        public void onSuccess(int responseCode, final Header[] headers, final DAPIResponse response) {
            if ((response == null) || (!response.isSuccess())) {
                Log.e(TAG, "DAPI Match  call request failed: " + (response != null ? response.getMsg() : null));
                mListener.onError(mErrorCode, "DAPI Match request failed - content null or result is failure");
                return;
            }
            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + response);

            JSONArray data = null;
            try {
                String dataString = response.getDataString();
                Log.d(TAG, "onsucess, getDataString: " + dataString);

                // A missing or empty data element still counts as success.
                if ((dataString != null) && !dataString.equalsIgnoreCase("null")) {
                    data = response.getDataJSONArray();
                }
            } catch (JSONException json) {
                Log.e(TAG, "Missing data response Array from DAPI response");
                mListener.onError(mErrorCode, "Match request failed");
                return;
            }
            Log.d(TAG, "onsuccess, array data: " + data);

            try {
                mListener.onRequestComplete(data);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int code, String body, DAPIResponse content) {
            Log.e(TAG, "Error Connecting to DAPI in Match");
            try {
                mListener.onError(mErrorCode, body);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Match response", e);
            }
        }
    }

    /**
     * Pointers for use by the JNI to flag when it should send the JSON data back to the C code layer.
     */

    static class LeaderboardJNIListener<T> implements SocialResponseListener<T> {

        /**
         * Both pointers stay 0 unless set outside this class; they are passed to notifyOnComplete
         * unchanged on every callback.
         */
        private long mCallbackFunctionPointer = 0;
        private long mCallbackContextPointer = 0;

        /**
         * Private, so instances can only be created from inside this class or through reflection
         * or native code.
         */
        private LeaderboardJNIListener() {
        }

        /**
         * Native call back to the JNI Java nodes and call client call back using the function pointers
         *
         * @param callbackFunctionPointer Function pointer to execute
         * @param callbackContextPointer  Function pointer context variable
         * @param jsonResponse            Object to use for buidling JSONString.  Could be a JSONObject or JSONArray
         * @param errorCode               Error code.  0 if successful
         * @param errorMsg                Error message returned from Dapi, empty if successful
         */
        public native void notifyOnComplete(long callbackFunctionPointer,
                                            long callbackContextPointer,
                                            String jsonResponse,
                                            int errorCode,
                                            String errorMsg);

        @Override
        public void onRequestComplete(T data) {

            // A null result still calls back with errorCode 0, so native code sees an empty
            // success rather than an error.
            if (data != null) {
                String result = null;
                // Values that are neither JSONArray nor JSONObject produce a null result string
                // but still report success with errorCode 0.
                if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;
                    result = array.toString();
                } else if (data instanceof JSONObject) {
                    result = ((JSONObject) data).toString();
                }
                notifyOnComplete(this.mCallbackFunctionPointer, this.mCallbackContextPointer, result, 0, null);

            } else {
                notifyOnComplete(this.mCallbackFunctionPointer, this.mCallbackContextPointer, null, 0, null);
            }
        }

        @Override
        public void onError(int errorCode, String error) {

            // Errors always pass a null JSON string with the non-zero code and message supplied by
            // the response handler.
            notifyOnComplete(this.mCallbackFunctionPointer, this.mCallbackContextPointer, null, errorCode, error);
        }
    }

    private static final String TAG = Leaderboard.class.getSimpleName();
}

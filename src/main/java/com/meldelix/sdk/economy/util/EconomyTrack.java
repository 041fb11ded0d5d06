package com.meldelix.sdk.economy.util;

import com.meldelix.sdk.economy.core.ApiCall;
import com.meldelix.sdk.economy.core.ResponseListener;
import com.meldelix.sdk.economy.core.Session;
import com.meldelix.sdk.economy.core.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EconomyTrack {
    private static final String LOG_TAG = "EconomyTrack";

    /* Keys */
    private static final String ZID = "zid";
    private static final String COUNTER = "counter";

    /* Service methods */
    protected static final String LOG_COUNT = "track.logCount";

    /**
     * Private constructor because this class is for static methods only.
     */
    private EconomyTrack() {

    }

    /**
     * Sends a track.logCount call for the counter; the result is only logged, and nothing is
     * returned to the caller.
     */
    protected static void logCount(final String counter, JSONObject jsonObject) {
        final String method = LOG_COUNT;

        // Create API call.
        final TrackApiCall theCall = logCountFunc(counter, jsonObject);
        // logCountFunc returns null when the counter or session is missing; nothing is sent then.
        if (theCall != null) {
            callBooleanMethod(theCall, method, null);
        }
    }

    /**
     * Returns null when the counter is null or there is no session. Otherwise the returned call
     * carries the caller's object with zid and counter added, or a new object with zid and
     * counter when jsonObject is null.
     */
    protected static TrackApiCall logCountFunc(final String counter, JSONObject jsonObject) {
        TrackApiCall theCall = null;

        if (counter == null) {
            EconomyLog.e(LOG_TAG, "Counter: missing argument");
        } else {
            // Ensure user session is valid.
            final Session session = EconomyConfiguration.sharedConfiguration().getSession();
            if (session == null) {
                EconomyLog.e(LOG_TAG, "User must have a valid session");
            } else {
                JSONObject al = new JSONObject();

                // With a null jsonObject a new object is used, so zid and counter are always sent.
                if (jsonObject == null) {
                    jsonObject = al;
                }
                if (jsonObject != null) {
                    try {
                        // This writes into the caller's object, so the caller sees zid and counter
                        // added after the call.
                        jsonObject.put(ZID, EconomyConfiguration.sharedConfiguration().getZid());
                        jsonObject.put(COUNTER, counter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    al = jsonObject;
                    EconomyLog.d(LOG_TAG, "count() al = " + al.toString());
                }

                theCall = new TrackApiCall(LOG_COUNT, al, session);
            }
        }
        return theCall;
    }

    /**
     * The key parameter is not read here.
     */
    private static void callBooleanMethod(final TrackApiCall theCall, final String method, final String key) {
        theCall.execute(new ResponseListener<JSONObject>() {
            @Override
            public void onComplete(TaskResult<JSONObject> theResult) {
                if (theResult == null) {
                    EconomyLog.i(LOG_TAG, "Unable to complete " + method + ": " + theResult + ", null response");
                    return;
                }
        
                if (theResult.getResult() != null) {
                    EconomyLog.i(LOG_TAG, method + " successful");
                } else {
                    // A TaskResult with a null result must carry a non-null error, or this line
                    // throws.
                    EconomyLog.i(LOG_TAG, "Unable to complete " + method + ": " + theResult.getResult() + ", " + theResult.getError().toString());
                }
            }
        });
    }

    /**
     * Overrides execute only to make it synchronized, so concurrent execute calls on the same
     * instance run one at a time.
     */
    static class TrackApiCall extends ApiCall {

        TrackApiCall(final String method, final JSONObject params, final Session session) {
            super(method, params, session);
        }

        @Override
        public synchronized void execute(final ResponseListener<JSONObject> response) {
            super.execute(response);
        }
    }
}

/*
 * Fetches an integer for a named experiment from the server, synchronously or through a listener.
 * Every overload funnels through constructLogAndGet, which fills in the client id and zid from the
 * app and the current user session when the caller leaves them out. Both paths parse the raw JSON
 * reply with the same IntegerResponseParser setup, so the two forms agree on what counts as
 * success.
 */
package com.meldelix.sdk.msc.api.services;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONException;
import org.json.JSONObject;

public class Experiment extends UserService {
    private static final String METHOD_LOG_AND_GET = "experiment.logAndGet";
    private static final String LOG_TAG = "Experiment";

    private static final String EXPERIMENT_NAME = "experimentName";
    private static final String CLIENTID_NAME = "clientId";
    private static final String ZID_NAME = "zid";

    /**
     * Passes -1 and null so that constructLogAndGet falls back to the app's client id and the
     * session user's zid.
     */
    public static MscTaskResult<Integer> logAndGet(String experimentName) {
        return logAndGet(experimentName, -1, null);
    }

    public static MscTaskResult<Integer> logAndGet(String experimentName, int clientId, String zid) {
        MscApiCall methodCall = constructLogAndGet(experimentName, clientId, zid);
        // The no-listener execute hands back the JSON result directly, and it is then parsed into
        // an Integer by an IntegerResponseParser built with 0.
        MscTaskResult<JSONObject> result = methodCall.execute();
        return new IntegerResponseParser(0).getResult(LOG_TAG, METHOD_LOG_AND_GET, result);
    }

    public static MscApiCall logAndGet(String experimentName, MscResponseListener<Integer> listener) {
        return logAndGet(experimentName, -1, null, listener);
    }

    public static MscApiCall logAndGet(String experimentName, int clientId, String zid, final MscResponseListener<Integer> listener) {
        final MscApiCall methodCall = constructLogAndGet(experimentName, clientId, zid);
        // A reply that arrives but fails integer parsing is routed to onError, so the listener
        // never sees a success carrying a parse error.
        methodCall.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                MscTaskResult<Integer> parsedResult = new IntegerResponseParser(0).getResult(LOG_TAG, METHOD_LOG_AND_GET, result);
                if (parsedResult.getError() == null) {
                    listener.onSuccess(parsedResult);
                } else {
                    listener.onError(parsedResult.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });

        return methodCall;
    }

    private static MscApiCall constructLogAndGet(String experimentName, int clientId, String zid) {
        MscApiCall apiCall = null;
        JSONObject params = new JSONObject();
        // The session is fetched even when a zid is passed in, because it is also attached to the
        // call below.
        MscSession session = UserService.getUserSession();
        // Any negative id means "use the app's": 7 stays 7, -1 becomes the app's client id, and 0
        // is kept because 0 > -1.
        int cid = clientId > -1 ? clientId : MscMeldelixApplicationImpl.INSTANCE.getClientId();
        // A null or empty zid is replaced by the session user's zid.
        String userZid = TextUtils.isEmpty(zid) ? session.getZid() : zid;

        try {
            params.put(EXPERIMENT_NAME, experimentName);
            params.put(CLIENTID_NAME, cid);
            params.put(ZID_NAME, userZid);
            apiCall = new MscApiCall(METHOD_LOG_AND_GET, params, session);
        } catch (JSONException jsonEx) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_LOG_AND_GET + "' call: " + jsonEx.toString());
        }

        return apiCall;
    }

}

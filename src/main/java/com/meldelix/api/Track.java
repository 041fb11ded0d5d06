/*
 * Every log method copies the caller's params, adds its own key and value, and hands the method
 * name and the argument text to mClient through send. The reply becomes an onSuccess or onError
 * call on whatever listener is set when it arrives. mSnid mirrors the network id held by mClient
 * and changes only through switchSession.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends tracking calls (counts, visits, associations, ...) through DAPI. A single instance is
 * shared per process; results go to the listener set with setTrackListener.
 */
public class Track {
    static final String TAG = Track.class.getSimpleName();

    /**
     * Created by the first getSharedInstance call that has arguments, and never replaced.
     */
    private static Track mTrack;

    private final Track$TrackDapiClient mClient;

    private SocialUtil.SNID mSnid;

    private Track$TrackListener mListener;

    private Track(Context context, String appId, SocialUtil.SNID snid) {
        this.mSnid = snid;
        this.mClient = new Track$TrackDapiClient(this, context, appId, snid);
    }

    /**
     * The first call fixes the app id; later calls get the same instance.
     */
    public static synchronized Track getSharedInstance(Context context, String appId, SocialUtil.SNID snid) {
        if (mTrack == null) {
            // The snid given here also stays; only switchSession changes it later.
            mTrack = new Track(context.getApplicationContext(), appId, snid);
        }
        return mTrack;
    }

    /**
     * @return the shared instance, null until getSharedInstance(Context, String, SNID) was called
     */
    public static synchronized Track getSharedInstance() {
        return mTrack;
    }

    public SocialUtil.SNID getSocialNetworkId() {
        return mSnid;
    }

    /**
     * Sends later calls under the session of another network.
     * @return false, and nothing changes, when that network has no user session
     */
    public boolean switchSession(Context context, SocialUtil.SNID snid) {
        if (UserSessionManager.getInstance(context.getApplicationContext()).getSession(snid) == null) {
            return false;
        }
        // Both are updated together, so getSocialNetworkId always matches the network the client
        // sends under.
        mSnid = snid;
        mClient.setSocialNetworkId(snid);
        return true;
    }

    public void setTrackListener(Track$TrackListener listener) {
        mListener = listener;
    }

    public void logCount(String counter, JSONObject params) {
        // For example, logCount("coins", {"a":1}) sends {"a":1} plus "coins" under the
        // TrackConstants.COUNTER key.
        send(TrackConstants.LOG_COUNT, TrackConstants.COUNTER, counter, params);
    }

    public void logVisit(JSONObject params) {
        send(TrackConstants.LOG_VISIT, null, null, params);
    }

    public void logInstall(String sendKey, JSONObject params) {
        send(TrackConstants.LOG_INSTALL, TrackConstants.SEND_KEY, sendKey, params);
    }

    public void logLanguage(String language, JSONObject params) {
        send(TrackConstants.LOG_LANGUAGE, TrackConstants.LANGUAGE, language, params);
    }

    public void logPerf(TrackConstants$PerfMetric metric, JSONObject params) {
        // metric must not be null; the name of its enum constant is the value sent.
        send(TrackConstants.LOG_PERF, TrackConstants.METRIC, metric.name(), params);
    }

    public void logAssociate(String key, String value, JSONObject params) {
        JSONObject args = copy(params);
        try {
            args.put(TrackConstants.VALUE, value);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create logAssociate call", e);
        }
        send(TrackConstants.LOG_ASSOCIATE, TrackConstants.KEY, key, args);
    }

    public void logEconomy(String amount, String currency, JSONObject params) {
        JSONObject args = copy(params);
        try {
            // The amount goes in here and send adds the currency, so both end up in one argument
            // object.
            args.put(TrackConstants.AMOUNT_1, amount);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create logEconomy call", e);
        }
        send(TrackConstants.LOG_ECONOMY, TrackConstants.CURRENCY_1, currency, args);
    }

    private static JSONObject copy(JSONObject params) {
        // A null params, or one whose text fails to parse back, gives an empty object.
        JSONObject args = new JSONObject();
        if (params != null) {
            try {
                // Going through text makes a separate object, so later puts never touch the
                // caller's params.
                args = new JSONObject(params.toString());
            } catch (JSONException e) {
                Log.e(TAG, "Unable to copy track params", e);
            }
        }
        return args;
    }

    /**
     * Sends the params, plus key/value when the key is given, as the method's arguments.
     */
    private void send(final String method, String key, String value, JSONObject params) {
        JSONObject args = copy(params);
        try {
            // With a null key nothing is added, while a null value removes any entry under that
            // key copied from params.
            if (key != null) {
                args.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create " + method + " call", e);
        }
        // The arguments go as JSON text, and the outcome arrives later through this listener.
        mClient.call(method, args.toString(), new ResponseListener<DAPIResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                // The listener is read once, so one cleared in between is never called after the
                // null check. The listener set at reply time, not at send time, is the one called.
                Track$TrackListener listener = mListener;
                if (listener == null) {
                    return;
                }
                // A transport success still counts as an error when the response is missing or not
                // a success.
                if (response != null && response.isSuccess()) {
                    listener.onSuccess(method, response.getData());
                } else {
                    // The reply's status code is passed as the error code, together with the
                    // response's call error when there is a response.
                    listener.onError(method, statusCode, response != null ? response.getDapiCallError() : null);
                }
            }

            @Override
            public void onError(int errorCode, String message, DAPIResponse response) {
                Track$TrackListener listener = mListener;
                if (listener != null) {
                    listener.onError(method, errorCode, message);
                }
            }
        });
    }
}

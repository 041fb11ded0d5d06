package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows a user or child user to specify their COPPA birthday.
 */
public class Coppa {
    private static final String TAG = Coppa.class.getSimpleName();

    private static final String METHOD_COPPA_SET_FACEBOOK = "coppa.set";
    private static final String METHOD_COPPA_SET_GWF = "coppa.setGwf";

    private static final String PARAM_APPID = "appId";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_SOURCE = "source";
    private static final String PARAM_BIRTHDAY = "birthday";
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_SNID = "snid";
    private static final String PARAM_GWF_TOKEN_NAME = "gwfTokenName";
    private static final String PARAM_GWF_TOKEN = "gwfToken";

    private static final String COPPA_TYPE = "COPPA";
    private static final String COPPA_SOURCE = "msc";

    /**
     * Specify a coppa birthday for a WithFriends user or child account.
     *
     * @param gameTag - app id of the game.
     * @param gwfTokenName - Name of the GWF token for the loggedin user.
     * @param gwfToken - GWF token for the loggedin user.
     * @param birthday - birthday of the user.
     * @param listener - callback to send the response to.
     * @return the call, or null if it could not be assembled.
     */
    public static MscApiCall setGwf(String gameTag, String gwfTokenName, String gwfToken, String birthday, final MscResponseListener<Boolean> listener) {
        // A null return means the params could not be assembled; nothing is sent and the listener
        // is never called, so callers must check the returned call.
        final MscApiCall call = constructSetGwf(gameTag, gwfTokenName, gwfToken, birthday);
        if (call != null) {
            call.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                    // The first execute only confirms the request went through; a second request
                    // is then issued to get the boolean answer, so the listener sees the outcome
                    // of that second call, not of the first.
                    call.executeForBooleanResponse(listener, METHOD_COPPA_SET_GWF);
                }

                @Override
                public void onError(MscMeldelixError error) {
                    // Transport or server errors on the first request go straight to the listener
                    // and no second request is made.
                    listener.onError(error);
                }
            });
        }

        return call;
    }

    /**
     * Builds the GWF variant with no session, so the GWF token pair is what identifies the user.
     */
    private static MscApiCall constructSetGwf(String gameTag, String gwfTokenName, String gwfToken, String birthday) {
        MscApiCall call = null;

        JSONObject coppaParams = new JSONObject();

        try {
            coppaParams.put(PARAM_APPID, gameTag);
            coppaParams.put(PARAM_TYPE, COPPA_TYPE);
            coppaParams.put(PARAM_SOURCE, COPPA_SOURCE);
            coppaParams.put(PARAM_GWF_TOKEN_NAME, gwfTokenName);
            coppaParams.put(PARAM_GWF_TOKEN, gwfToken);
            coppaParams.put(PARAM_BIRTHDAY, birthday);

            // Passing a null session here is deliberate in effect: unlike the Facebook path, no
            // WithFriends session check is made.
            call = new MscApiCall(METHOD_COPPA_SET_GWF, coppaParams, null);
        } catch (JSONException jsonEx) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + METHOD_COPPA_SET_GWF + "' call: " + jsonEx.toString());
        }

        return call;
    }

    /**
     * Specify a coppa birthday for a WithFriends user or child account.
     *
     * @param gameTag - app id of the game.
     * @param facebookToken - value sent as the user's zid.
     * @param birthday - birthday of the user.
     * @param listener - callback to send the response to.
     * @return the call, or null if it could not be assembled.
     */
    public static MscApiCall setFacebook(String gameTag, final String facebookToken, String birthday, final MscResponseListener<Boolean> listener) {
        // Same two-step flow as setGwf: null means nothing was sent and the listener will never
        // fire.
        final MscApiCall call = constructSetFacebook(gameTag, facebookToken, birthday);
        if (call != null) {
            call.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                    call.executeForBooleanResponse(listener, METHOD_COPPA_SET_FACEBOOK);
                }

                @Override
                public void onError(MscMeldelixError error) {
                    listener.onError(error);
                }
            });
        }

        return call;
    }

    /**
     * Unlike the GWF path, this sends the token as the zid and tags it with the Facebook network
     * id.
     */
    private static MscApiCall constructSetFacebook(String gameTag, String facebookToken, String birthday) {
        MscApiCall call = null;

        JSONObject coppaParams = new JSONObject();

        try {
            coppaParams.put(PARAM_APPID, gameTag);
            coppaParams.put(PARAM_TYPE, COPPA_TYPE);
            coppaParams.put(PARAM_SOURCE, COPPA_SOURCE);
            coppaParams.put(PARAM_ZID, facebookToken);
            coppaParams.put(PARAM_BIRTHDAY, birthday);
            coppaParams.put(PARAM_SNID, MscSession.SNID.Facebook.getStringValue());

            // getWfUserSession throws IllegalStateException rather than returning null, so this
            // method can throw instead of returning null.
            call = new MscApiCall(METHOD_COPPA_SET_FACEBOOK, coppaParams, getWfUserSession());
        } catch (JSONException jsonEx) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + METHOD_COPPA_SET_FACEBOOK + "' call: " + jsonEx);
        }

        return call;
    }

    private static MscSession getWfUserSession() {
        // Reads session slot 104 and accepts it only when it is on the WithFriends network; any
        // other state fails fast.
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);
        if (session != null && session.isWithFriendsNetwork()) {
            return session;
        } else {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession is not on the WithFriends network");
        }
    }

}

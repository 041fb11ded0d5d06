/*
 * Drives the second stage of a Facebook connect. Once the Facebook login succeeds, it looks up the
 * user's zid through MiSocial.getZidOnSN and creates and registers a FacebookUserSession if none
 * exists. It then hooks MiSocial's shared token listener into the Facebook wrapper, and only after
 * that reports the zid to the caller. Login errors are tracked and forwarded, except 406, which
 * runs disconnectFromSN followed by a fresh connectToSN with the same activity, appId and
 * listener. Every stage emits track events keyed by miSocial.mLoginCallUniqueId, and all
 * connect-level events measure from startCallTime.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Receives FB user id callback from SN connect call.
 * From here, makes a call to get ZID for the FB user id.
 */
class MiSocialFacebookLoginListener implements SocialResponseListener<Integer> {
    /**
     * On success this listener receives the zid as a String, not the Integer that this class
     * itself was given.
     */
    final SocialResponseListener listener;
    /**
     * The activity and appId are used only by the 406 retry, which calls connectToSN again with
     * the same values.
     */
    final Activity activity;
    final String appId;
    final SNID snid;
    final long startCallTime;
    final MiSocial miSocial;

    /**
     * startTime marks the start of the whole connect call; each success or failure track event
     * measures from it.
     */
    MiSocialFacebookLoginListener(MiSocial miSocialRef, long startTime, SNID snidRef, SocialResponseListener callbackListener, Activity appContext, String appId) {
        miSocial = miSocialRef;
        startCallTime = startTime;
        snid = snidRef;
        listener = callbackListener;
        activity = appContext;
        this.appId = appId;
    }

    @Override
    public void onRequestComplete(Integer result) {
        // The Integer from the login is not inspected; reaching this method counts as a Facebook
        // login success.
        TrackWrapper.genericLoginCountSuccess("misocial_fb_login:success", miSocial.mLoginCallUniqueId, null, startCallTime);
        try {
            // Get the zid for the facebook user id
            long zidStartTime = System.currentTimeMillis();
            // This start event reads the login id through the static sMiSocialInstance; every
            // other event here reads it from the miSocial field.
            TrackWrapper.genericLoginCountStart("misocial_get_zid:start", MiSocial.sMiSocialInstance.mLoginCallUniqueId, null);
            // The Facebook user id from mFBWrapper is the key for the lookup, and the anonymous
            // listener below finishes the connect when the lookup returns.
            MiSocial.getZidOnSN(snid, miSocial.mFBWrapper.getUserId(), new SocialResponseListener<String>() {
                @Override
                public void onRequestComplete(String zid) {
                    // The lookup success event is recorded even for an empty zid, which the code
                    // below then turns into a connect error.
                    TrackWrapper.genericLoginCountSuccess("misocial_get_zid:success", miSocial.mLoginCallUniqueId, zid, zidStartTime);
                    // An empty or null zid counts as a failed login and is reported as error 405,
                    // not passed on as success.
                    if(TextUtils.isEmpty(zid)) {
                        TrackWrapper.genericLoginCountFail("misocial_connect:error", miSocial.mLoginCallUniqueId, 405, startCallTime);
                        listener.onError(405,"MiSocial Login to SN failed to get the zid");
                    } else {
                        // Add Facebook user session if it not present
                        FacebookUserSession mFBSession = (FacebookUserSession)miSocial.mSessionManager.getSession(SNID.Facebook);
                        // Add, if User session is not availble already
                        if (mFBSession == null) {
                            // An existing Facebook session is kept as is; a new one is built only
                            // when none is registered.
                            mFBSession = new FacebookUserSession(zid, miSocial.mZLiveAppId,
                                    miSocial.mFBWrapper.getUserId(), miSocial.mFBWrapper.getAccessToken(),
                                    miSocial.mFBWrapper.getAccessTokenExpTime());
                            // Add this FB session to the User Session Manager
                            miSocial.mSessionManager.addSession(snid, mFBSession);
                        }

                        // Registers the shared token listener so later token refreshes reach the
                        // stored session.
                        miSocial.mFBWrapper.addTokenUpdateListener(miSocial.mFbTokenUpdateListner);

                        // We obtained the user id and zid.
                        try {
                            // We successfully loged in, call the user's listener
                            TrackWrapper.genericLoginCountSuccess("misocial_connect:success", miSocial.mLoginCallUniqueId, zid, startCallTime);
                            // Success is tracked before the call, so a listener that throws still
                            // counts as a connect success.
                            listener.onRequestComplete(zid);
                        } catch (Exception e) {
                            Log.e("MiSocial", "Callback on the listener failed", e);
                        }
                    }
                }

                @Override
                public void onError(int errorNumber, String errorMessage) {
                    // This track event is the only place where the lookup's own error number is
                    // kept.
                    TrackWrapper.genericLoginCountFail("misocial_get_zid:error", miSocial.mLoginCallUniqueId, errorNumber, zidStartTime);
                    try {
                        TrackWrapper.genericLoginCountFail("misocial_connect:error", miSocial.mLoginCallUniqueId, 405, startCallTime);
                        // Any zid lookup error is reported to the caller as 405, whatever number
                        // the lookup returned.
                        listener.onError(405,"MiSocial Login to SN failed to get the zid");
                    } catch (Exception e) {
                        Log.e("MiSocial", "Callback on the listener failed", e);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure while starting the lookup is also mapped to 405. This listener
            // call is not guarded.
            Log.e("MiSocial", e.getMessage(), e);
            // As on the other error paths, the connect failure is tracked before the listener is
            // told.
            TrackWrapper.genericLoginCountFail("misocial_connect:error", miSocial.mLoginCallUniqueId, 405, startCallTime);
            listener.onError(405,"MiSocial Login to SN failed to get zid");
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        // The real Facebook login error number is tracked on every path, before the 406 check.
        TrackWrapper.genericLoginCountFail("misocial_fb_login:error", miSocial.mLoginCallUniqueId, errorNumber, startCallTime);
        // On error 406, disconnect and connect again
        if ( errorNumber == 406) {
            // On the 406 path no connect error is tracked before the retry. The caller hears only
            // from the retried connect, or from this disconnect if it fails.
            MiSocial.disconnectFromSN(snid, new SocialResponseListener<Integer>() {
                @Override
                public void onRequestComplete(Integer result) {
                    // The reconnect reports through the original listener, so it gets one result
                    // from the retried login.
                    MiSocial.connectToSN(activity,snid,appId,listener);
                }
                @Override
                public void onError(int errorNumber, String errorMessage) {
                    try {
                        // If the disconnect fails, its own error number and message are passed on,
                        // not the 406.
                        TrackWrapper.genericLoginCountFail("misocial_connect:error", miSocial.mLoginCallUniqueId, errorNumber, startCallTime);
                        listener.onError(errorNumber, errorMessage);
                    } catch (Exception e) {
                        Log.e("MiSocial", "Callback on the listener failed", e);
                    }
                }
            });
        } else {
            try {
                // Any error other than 406 is tracked as a connect failure and forwarded with its
                // original number and message.
                TrackWrapper.genericLoginCountFail("misocial_connect:error", miSocial.mLoginCallUniqueId, errorNumber, startCallTime);
                listener.onError(errorNumber, errorMessage);
            } catch (Exception e) {
                Log.e("MiSocial", "Callback on the listener failed", e);
            }
        }
    }
}

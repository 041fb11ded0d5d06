/*
 * Chains a Facebook sign-in to Meldelix account mapping. initialize must run first, because
 * sWrapper stays null until then and connectToFacebook uses it without a check. After a Facebook
 * login, the user id, token and expiry are sent to authenticateWithFacebookId. Only a TRUE mapping
 * together with an existing Facebook session stores the token in ZAuthClient and reports the zid;
 * every other outcome reaches the caller's onError. authorizeCallback relays activity results to
 * the wrapper so the login can complete.
 */
package com.meldelix.sdk.msc.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.services.Meldelix;
import com.meldelix.sdk.msc.zauth.ZAuthClient;

/**
 * Connects the user's Facebook account: signs in to Facebook, then into the Meldelix network
 * with the Facebook token, and keeps the token for the ZAuth client.
 */
public final class FacebookConnector {

    /**
     * Shared by all static methods; it is created once and never replaced.
     */
    private static FacebookWrapper sWrapper;

    private FacebookConnector() {
    }

    public static synchronized void initialize(Context context, String facebookAppId) {
        if (sWrapper == null) {
            // Uses the application context, so the wrapper holds no activity; a second initialize
            // with another app id has no effect.
            sWrapper = new FacebookWrapper(context.getApplicationContext(), facebookAppId);
        }
    }

    /**
     * Signs in to Facebook from the activity; the listener gets the Meldelix zid of the Facebook
     * user.
     */
    public static void connectToFacebook(final Activity activity, final MscResponseListener<String> listener) {
        // Taken up front so the nested callbacks use the application context for ZAuthClient, not
        // the activity.
        final Context appContext = activity.getApplicationContext();
        sWrapper.login(activity, new MscResponseListener<Integer>() {
            @Override
            public void onSuccess(MscTaskResult<Integer> result) {
                final String userId = sWrapper.getUserId();
                final String token = sWrapper.getAccessToken();
                // The same token and expiry are sent to Meldelix and then kept in ZAuthClient.
                final long expires = sWrapper.getAccessTokenExpTime();
                Meldelix.INSTANCE.authenticateWithFacebookId(userId, token, expires, new MscResponseListener<Boolean>() {
                    @Override
                    public void onSuccess(MscTaskResult<Boolean> mapped) {
                        MscSession session = Meldelix.INSTANCE.getFacebookSession();
                        // A false or null result, or a missing Facebook session, counts as a
                        // mapping failure.
                        if (Boolean.TRUE.equals(mapped.getResult()) && session != null) {
                            // The token is stored before the listener hears of success, so the
                            // caller can rely on it in onSuccess.
                            ZAuthClient.getInstance(appContext).setFacebookToken(session.getZid(), token, expires);
                            listener.onSuccess(new MscTaskResult<String>(session.getZid(), null));
                        } else {
                            // Reported in the API domain with the wrapper's
                            // STATUS_USER_MAPPING_FAILED code.
                            listener.onError(new MscMeldelixError(MscMeldelixError.Domain.API, FacebookWrapper.STATUS_USER_MAPPING_FAILED,
                                "No Meldelix account for Facebook user " + userId));
                        }
                    }

                    @Override
                    public void onError(MscMeldelixError error) {
                        listener.onError(error);
                    }
                });
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Passes an activity result on to the Facebook sign-in.
     */
    public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
        // Ignored before initialize, so a stray activity result cannot throw here.
        if (sWrapper != null) {
            sWrapper.authorizeCallback(requestCode, resultCode, data);
        }
    }
}

/*
 * Turns the response to an ad click registration into a tracker callback: onAdClickSuccess with
 * the response's data array, or onAdClickFailed for errors, non-success results and unreadable
 * data.
 */
package com.meldelix.sdk.installtracker;

import android.util.Log;

/**
 * Callback for the ad click registration
 */
class InstallTrackerAdClickListener implements ResponseListener<InstallTrackerResponse> {
    private static final String TAG = "InstallTracker";

    final InstallTracker installTracker;

    InstallTrackerAdClickListener(InstallTracker tracker) {
        installTracker = tracker;
    }

    /**
     * Any transport or HTTP error from the registration call lands here and is reported as a
     * failed ad click.
     */
    public void onError(int statusCode, String message, InstallTrackerResponse response) {
        // The status code and message are dropped; only the failure itself is passed on.
        Log.w(TAG, "ad click failure");
        installTracker.onAdClickFailed();
    }

    /**
     * The server replied, but the click only counts as successful when "result" is "success" and
     * "data" holds a JSON array.
     */
    public void onSuccess(int statusCode, InstallTrackerResponse response) {
        Log.i(TAG, "ad click response: " + response.getResponse().toString());
        if (response.isSuccess()) {
            try {
                // The Throwable catch also covers onAdClickSuccess itself, so if it throws,
                // onAdClickFailed runs as well.
                installTracker.onAdClickSuccess(response.getDataJSONArray());
                return;
            } catch (Throwable t) {
                Log.e(TAG, "Error on successful registration could not get data element", t);
            }
        }

        // if we reach here then something failed
        installTracker.onAdClickFailed();
    }
}

/*
 * Packages one tracker API call, its method name, parameters and listener, as a Runnable that can
 * be handed to any thread or executor; running it forwards the stored values to callSynchronously.
 */
package com.meldelix.sdk.installtracker;

import org.json.JSONObject;

/**
 * Runs a synchronous API call when executed.
 */
class InstallTrackerApiCallRunnable implements Runnable {
    final InstallTracker installTracker;
    final String method;
    final JSONObject params;
    /**
     * Raw ResponseListener type, passed on unchecked to callSynchronously.
     */
    final ResponseListener listener;
    
    InstallTrackerApiCallRunnable(InstallTracker tracker, String apiMethod, JSONObject callParams, ResponseListener responseListener) {
        installTracker = tracker;
        method = apiMethod;
        params = callParams;
        listener = responseListener;
    }
    
    /**
     * Runs the call on whichever thread executes this Runnable, and results go straight to the
     * given listener.
     */
    @Override
    public void run() {
        installTracker.callSynchronously(method, params, listener);
    }
}

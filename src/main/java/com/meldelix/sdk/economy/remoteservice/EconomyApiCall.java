package com.meldelix.sdk.economy.remoteservice;

import com.meldelix.sdk.economy.core.ApiCall;
import com.meldelix.sdk.economy.core.ResponseListener;
import com.meldelix.sdk.economy.core.Session;

import org.json.JSONObject;

/**
 * Thin subclass that only serialises execution per call instance.
 */
class EconomyApiCall extends ApiCall {

    EconomyApiCall(String apiMethod, JSONObject params, Session session) {
        super(apiMethod, params, session);
    }

    /**
     * Executes the call and delivers the {@link JSONObject} response.
     *
     * @param listener ResponseListener to handle asynchronous response
     */
    @Override
    public synchronized void execute(ResponseListener<JSONObject> listener) {
        // Holding this instance's lock means a second execute on the same call waits until the
        // first has been handed to the superclass.
        super.execute(listener);
    }

}

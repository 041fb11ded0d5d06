/*
 * Runs one API call synchronously by sending it through executeCalls as a batch of one and taking
 * response 0 of that batch.
 */
package com.meldelix.sdk.msc.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An implementation of {@link MscApiCall} for the Mobile SDK: posts the call to the Meldelix
 * server address itself.
 */
public class MsdkNetworkCall extends MscApiCall implements MscApiCallAdapter {

    public MsdkNetworkCall(String method, JSONObject params, MscSession userSession, boolean isImmediate) {
        super(method, params, userSession, isImmediate);
    }

    @Override
    public synchronized void execute(MscTaskResult<JSONObject> result, MscResponseListener<JSONObject> listener) {
        List<JSONObject> calls = new ArrayList<JSONObject>(1);
        calls.add(constructCall());
        MscTaskResult<JSONObject> batch = executeCalls(calls);
        // The caller's result object is filled in place before the listener fires, so both see the
        // same outcome. A null listener is allowed and is simply skipped.
        result.setResult(getCallResponse(batch.getResult(), 0));
        result.setError(batch.getError());
        if (listener != null) {
            if (result.getError() == null) {
                listener.onSuccess(result);
            } else {
                listener.onError(result.getError());
            }
        }
    }
}

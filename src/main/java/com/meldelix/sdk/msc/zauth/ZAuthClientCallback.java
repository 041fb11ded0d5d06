/*
 * Reports the end of a sign-in flow: its context, plus either a string map of results or a failure
 * code with a message.
 */
package com.meldelix.sdk.msc.zauth;

import java.util.HashMap;

/**
 * Receives the outcome of a ZAuth sign-in flow.
 */
public interface ZAuthClientCallback {
    void onSuccess(ZAuthConstants.ZAuthClientContext context, HashMap<String, String> response);

    void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String message);
}

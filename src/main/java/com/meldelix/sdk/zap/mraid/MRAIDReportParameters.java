package com.meldelix.sdk.zap.mraid;

import android.util.Log;

import com.meldelix.sdk.zap.service.ApiToken;

import org.json.JSONException;
import org.json.JSONObject;

// Bundles the parameters of an MRAID report.
public class MRAIDReportParameters {
    /**
     * Not null-checked here; the string constructor fills it from ApiToken.createTokenFromJSON,
     * whatever that returns.
     */
    final ApiToken token;

    // A dict of key-value pairs representing the MRAID view context.
    final JSONObject contextParameters;

    // A dict of key-value pairs containing event-specific parameters.
    final JSONObject eventParameters;

    // Identifies the client of this report.
    final int clientId;

    /**
     * Stores the given objects as-is; nulls are accepted.
     */
    public MRAIDReportParameters(ApiToken apiToken, JSONObject contextParameters, JSONObject eventParameters, int clientId) {
        this.token = apiToken;
        this.contextParameters = contextParameters;
        this.eventParameters = eventParameters;
        this.clientId = clientId;
    }

    // JSON string variant of the above; a string that fails to parse leaves its field null.
    public MRAIDReportParameters(String apiTokenStr, String contextParamsStr, String eventParameters, int clientId) {
        // Stays null when the string is null or fails to parse, so contextParameters is always
        // assigned exactly once.
        JSONObject contextParams = null;
        this.token = ApiToken.createTokenFromJSON(apiTokenStr);

        // A null string is skipped silently; only a parse failure is logged.
        if (contextParamsStr != null) {
            try {
                contextParams = new JSONObject(contextParamsStr);
            } catch(JSONException e) {
                // The error is logged and swallowed, so construction never fails on malformed
                // JSON.
                Log.e(MRAIDActivity.LOG_TAG, "Unexpected error parsing contextParameters JSON: " + contextParamsStr);
            }
        }
        this.contextParameters = contextParams;

        JSONObject eventParams = null;
        // Same rule as for contextParamsStr: null skips, bad JSON logs and leaves null.
        if (eventParameters != null) {
            try {
                eventParams = new JSONObject(eventParameters);
            } catch(JSONException e) {
                Log.e(MRAIDActivity.LOG_TAG, "Unexpected error parsing eventParameters JSON: " + eventParameters);
            }
        }
        this.eventParameters = eventParams;
        this.clientId = clientId;
    }
};

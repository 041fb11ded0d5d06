/*
 * Callback contract for remote requests: parsed JSON on success, or an error code, a message and
 * optional JSON data on failure.
 */
package com.meldelix.sdk.economy.remoteservice;

import org.json.JSONObject;

public interface RemoteRequestListener {
	void onSuccess(JSONObject response);
	void onError(int error, String errorMessage, JSONObject dataResponse);
}

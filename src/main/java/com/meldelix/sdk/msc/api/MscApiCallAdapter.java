/*
 * Contract for running an API call that fills a given result and notifies a listener.
 */
package com.meldelix.sdk.msc.api;

import org.json.JSONObject;

public interface MscApiCallAdapter {
	public void execute(MscTaskResult<JSONObject> result, MscResponseListener<JSONObject> listener);

}

/*
 * Extracts the userId string from a registerDevice response at construction. getUserId returns
 * null if the data is not a JSON object or the key is missing, and the authorization flow treats
 * that as failure.
 */
package com.meldelix.sdk.zap.auth;

import android.util.Log;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.service.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceResult extends ApiResult
{
	private static final String LOG_TAG = RegisterDeviceResult.class.getSimpleName();
	
	interface RegisterDeviceResultKey 
	{
		String UserId = "userId";
	}
	
	private final String mUserId;
	
	public RegisterDeviceResult(SimpleHttpResponse response) 
	{
		super(response);
		mUserId = readUserId(getData());
	}
	
	public String getUserId()
	{
		return mUserId;
	}
	
	public static String readUserId(Object data)
	{
		return (data instanceof JSONObject) ? readUserIdFromJSON((JSONObject) data) : null;
	}
	
	public static String readUserIdFromJSON(JSONObject json)
	{
		String userId = null;

		try
		{
			// getString throws when the key is absent, so the catch below handles the
			// missing-field case and leaves userId null.
			userId = json.getString(RegisterDeviceResultKey.UserId);
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "Exception parsing RegisterDeviceResult", e);
		}

		return userId;
	}
}

/*
 * Describes the auth plugin's issueToken request. It sends the app id, user id and password as a
 * flat JSON object and parses the reply into an IssueTokenResult, passing along its app id so the
 * parsed session can build its ApiToken.
 */
package com.meldelix.sdk.zap.auth;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.service.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueTokenCall extends ApiCall<IssueTokenResult>
{	
	private static final String PLUGIN = "auth";
	private static final String METHOD = "issueToken";
	
	interface IssueTokenCallParameter 
	{
		String AppId = "appId";
		String UserId = "userId";
		String Password = "password";
	}
	
	private final String mAppId;
	private final String mUserId;
	private final String mPassword;
	
	public IssueTokenCall(String appId, String userId, String password)
	{
		super(PLUGIN, METHOD);
		mAppId = appId;
		mUserId = userId;
		mPassword = password;
	}

	@Override
	public JSONObject getParameters() throws JSONException
	{
		// No base parameters are merged in; the body holds only these three keys.
		final JSONObject result = new JSONObject();
		
		result.put(IssueTokenCallParameter.AppId, mAppId);
		result.put(IssueTokenCallParameter.UserId, mUserId);
		result.put(IssueTokenCallParameter.Password, mPassword);

		return result;
	}
	
	@Override
	public IssueTokenResult createResult(SimpleHttpResponse response) 
	{
		return new IssueTokenResult(response, mAppId);
	}
}

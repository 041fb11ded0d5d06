/*
 * Parses an issueToken response into an AnonymousSession at construction time. The session is null
 * when the payload is not a JSON object or lacks any of zid, token or expires, so callers check
 * getSession for null instead of catching exceptions.
 */
package com.meldelix.sdk.zap.auth;

import android.util.Log;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.service.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueTokenResult extends ApiResult
{
	private static final String LOG_TAG = IssueTokenResult.class.getSimpleName();
	
	interface IssueTokenResultKey 
	{
		String Zid = "zid";
		String Token = "token";
		String Expires = "expires";
	}
	
	private final AnonymousSession mSession;
	
	public IssueTokenResult(SimpleHttpResponse response, String appId) 
	{
		super(response);
		mSession = readSession(getData(), appId);
	}
	
	public AnonymousSession getSession()
	{
		return mSession;
	}
	
	public static AnonymousSession readSession(Object data, String appId)
	{
		return (data instanceof JSONObject) ? readSessionFromJSON((JSONObject) data,
																  appId) : null;
	}
	
	protected static AnonymousSession readSessionFromJSON(JSONObject json, String appId)
	{
		AnonymousSession session = null;

		try
		{
			final String zid = json.getString(IssueTokenResultKey.Zid);
			final String token = json.getString(IssueTokenResultKey.Token);
			// All three fields are read before the session is built, so one missing or mistyped
			// field yields null rather than a partial session. For example, a payload with zid and
			// token but no expires is logged and returns null.
			final long expires = json.getLong(IssueTokenResultKey.Expires);
			session = new AnonymousSession(appId,
										   zid,
										   token,
										   expires);
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "Exception parsing IssueTokenResult", e);
		}

		return session;
	}
}

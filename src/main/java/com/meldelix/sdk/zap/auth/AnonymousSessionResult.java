/*
 * Pairs a session with an error message; the authorization flow passes a null session when device
 * registration or token parsing yields nothing.
 */
package com.meldelix.sdk.zap.auth;

public class AnonymousSessionResult 
{
	private final AnonymousSession mSession;
	private final String mErrorMessage;
	
	public AnonymousSessionResult(AnonymousSession session,
								  String errorMessage)
	{
		mSession = session;
		mErrorMessage = errorMessage;
	}
	
	public AnonymousSession getSession()
	{
		return mSession;
	}
	
	public String getErrorMessage()
	{
		return mErrorMessage;
	}
}

/*
 * Immutable holder of an anonymous user's zid, auth token and expiry. It also builds the matching
 * ApiToken once, at construction, using a fixed snid.
 */
package com.meldelix.sdk.zap.auth;

import com.meldelix.sdk.zap.service.ApiToken;

public class AnonymousSession 
{
	private final String mZid;
	private final String mAuthToken;
	private final ApiToken mApiToken;
	private final long mExpires;
	
	/**
	 * Every session shares this snid, and both getSnid and the ApiToken use it.
	 */
	private static final int SNID = 24;
	
	public AnonymousSession(String appId, String zid, String authToken, long expires)
	{
		mZid = zid;
		mAuthToken = authToken;
		mApiToken = new ApiToken(SNID, appId, zid, null, authToken);
		mExpires = expires;
	}
	
	public int getSnid()
	{
		return SNID;
	}
	
	public String getZid()
	{
		return mZid;
	}
	
	public String getAuthToken()
	{
		return mAuthToken;
	}
	
	public ApiToken getApiToken()
	{
		return mApiToken;
	}
	
	public long getExpires()
	{
		return mExpires;
	}
	
	/**
	 * Two sessions are equal when both the zid and the auth token match, with two nulls counting
	 * as a match. Expiry and the ApiToken are not compared.
	 */
	@Override
	public boolean equals(Object o) 
	{
		return	   (o == this)
			    || (    (o != null) 
			    	 && (o instanceof AnonymousSession) 
			    	 && !((mZid == null) ? (((AnonymousSession) o).mZid != null)
	    					             : !mZid.equals(((AnonymousSession) o).mZid))
    				 && !((mAuthToken == null) ? (((AnonymousSession) o).mAuthToken != null)
								               : !mAuthToken.equals(((AnonymousSession) o).mAuthToken)));
	}

	@Override
	public String toString() 
	{
		return String.valueOf(mZid);
	}
}

/*
 * Delegates each outcome to the shared profile handler first and only then calls the sequence
 * callback. By the time the callback reads the cache, the last block's users are therefore already
 * stored and written to disk.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler of the last block of a sequential profile fetch: stores the profiles like the other
 * blocks, then tells the callback, also when the block failed.
 */
class SMUserCacheModelLastProfilesResponseHandler extends APIClientResponseHandler<UserService.MultiUserResponse>
{
	/* synthetic field */
	final SMUserCacheModel userCache;
	/* synthetic field */
	final SMUserCacheModelProfilesResponseHandler profilesResponse;
	/* synthetic field */
	final SMUserCacheModel.SequentialFetchCallback callback;

	/**
	 * The callback may be null; both paths check it.
	 */
	SMUserCacheModelLastProfilesResponseHandler(SMUserCacheModel model, Class responseType, SMUserCacheModelProfilesResponseHandler profilesResponse, SMUserCacheModel.SequentialFetchCallback callback)
	{
		super(responseType);
		this.userCache = model;
		this.profilesResponse = profilesResponse;
		this.callback = callback;
	}

	@Override
	public void onSuccess(UserService.MultiUserResponse response, Map<String, String> headers)
	{
		profilesResponse.onSuccess(response, headers);
		if (callback != null)
			callback.complete();
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
		// The shared handler's onFailure is empty, so on this path only the callback has an
		// effect.
		profilesResponse.onFailure(error, rawResponse);
		if (callback != null)
			callback.complete();
	}
}

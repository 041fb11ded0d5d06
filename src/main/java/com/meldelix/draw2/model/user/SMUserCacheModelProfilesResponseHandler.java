/*
 * Stores the users of one profile response in the cache model and writes the cache to disk;
 * failures are ignored. The last-block handler reuses this handler, so every block of a sequence
 * is stored the same way.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

class SMUserCacheModelProfilesResponseHandler extends APIClientResponseHandler<UserService.MultiUserResponse>
{

	/* synthetic field */
	final SMUserCacheModel userCache;


	SMUserCacheModelProfilesResponseHandler(SMUserCacheModel model, Class responseType)
	{
		super(responseType);
		this.userCache = model;
	}

	/**
	 * Nothing is stored or written on failure.
	 */
	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
	}

	@Override
	public void onSuccess(UserService.MultiUserResponse response, Map<String, String> headers)
	{
		// Every fetched profile goes through addOrUpdateUser, so removed ids stay out.
		if (response != null)
		{
			for (SMUserVO user : response.users)
				userCache.addOrUpdateUser(user);
		}
		// Writes the cache to disk even on a null response.
		userCache.syncLocal();
	}
}

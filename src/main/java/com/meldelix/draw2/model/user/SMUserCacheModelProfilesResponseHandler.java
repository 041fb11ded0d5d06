package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

class SMUserCacheModelProfilesResponseHandler extends APIClientResponseHandler<UserService.MultiUserResponse>
{

	/* synthetic field */
	final SMUserCacheModel this$0;


	SMUserCacheModelProfilesResponseHandler(SMUserCacheModel model, Class responseType)
	{
		super(responseType);
		this.this$0 = model;
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
	}

	@Override
	public void onSuccess(UserService.MultiUserResponse response, Map<String, String> rawResponse)
	{
		// Every fetched profile goes through addOrUpdateUser, so removed ids stay out.
		if (response != null)
		{
			for (SMUserVO user : response.users)
				this$0.addOrUpdateUser(user);
		}
		// Writes the cache to disk even on a null response.
		this$0.syncLocal();
	}
}

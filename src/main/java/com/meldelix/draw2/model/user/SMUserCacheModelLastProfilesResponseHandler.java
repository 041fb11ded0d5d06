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
	final SMUserCacheModel this$0;
	/* synthetic field */
	final SMUserCacheModelProfilesResponseHandler val$profilesResponse;
	/* synthetic field */
	final SMUserCacheModel.SequentialFetchCallback val$callback;

	SMUserCacheModelLastProfilesResponseHandler(SMUserCacheModel model, Class responseType, SMUserCacheModelProfilesResponseHandler profilesResponse, SMUserCacheModel.SequentialFetchCallback callback)
	{
		super(responseType);
		this.this$0 = model;
		this.val$profilesResponse = profilesResponse;
		this.val$callback = callback;
	}

	@Override
	public void onSuccess(UserService.MultiUserResponse response, Map<String, String> headers)
	{
		val$profilesResponse.onSuccess(response, headers);
		if (val$callback != null)
			val$callback.complete();
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
		val$profilesResponse.onFailure(error, rawResponse);
		if (val$callback != null)
			val$callback.complete();
	}
}

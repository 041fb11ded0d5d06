package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler of the last block of a last-visit fetch: stores the timestamps, then tells the callback,
 * also when the block failed.
 */
class SMUserCacheModelLastTimestampsResponseHandler extends APIClientResponseHandler<UserService.LastVisitTimestampsResponse>
{
	/* synthetic field */
	final SMUserCacheModel this$0;
	/* synthetic field */
	final SMUserCacheModelTimestampsResponseHandler val$timestampsResponse;
	/* synthetic field */
	final SMUserCacheModel.SequentialFetchCallback val$callback;

	SMUserCacheModelLastTimestampsResponseHandler(SMUserCacheModel model, Class responseType, SMUserCacheModelTimestampsResponseHandler timestampsResponse, SMUserCacheModel.SequentialFetchCallback callback)
	{
		super(responseType);
		this.this$0 = model;
		this.val$timestampsResponse = timestampsResponse;
		this.val$callback = callback;
	}

	@Override
	public void onSuccess(UserService.LastVisitTimestampsResponse response, Map<String, String> headers)
	{
		val$timestampsResponse.onSuccess(response, headers);
		if (val$callback != null)
			val$callback.complete();
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
		if (val$callback != null)
			val$callback.complete();
	}
}

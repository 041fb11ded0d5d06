package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler of the last block of a last-visit fetch: stores the timestamps, then tells the callback,
 * also when the block failed.
 */
class SMUserCacheModel$6 extends APIClientResponseHandler<UserService.LastVisitTimestampsResponse>
{
	/* synthetic field */
	final SMUserCacheModel this$0;
	/* synthetic field */
	final SMUserCacheModel$5 val$timestampsResponse;
	/* synthetic field */
	final SMUserCacheModel.SequentialFetchCallback val$callback;

	SMUserCacheModel$6(SMUserCacheModel model, Class responseType, SMUserCacheModel$5 timestampsResponse, SMUserCacheModel.SequentialFetchCallback callback)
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

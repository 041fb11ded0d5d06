/*
 * Closes a sequence of last-visit requests. On success the response is passed to the shared
 * timestamp handler, which updates cached users and writes the cache, before the sequence callback
 * runs; a failure goes straight to the callback.
 */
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
	final SMUserCacheModel userCache;
	/* synthetic field */
	final SMUserCacheModelTimestampsResponseHandler timestampsResponse;
	/* synthetic field */
	final SMUserCacheModel.SequentialFetchCallback callback;

	SMUserCacheModelLastTimestampsResponseHandler(SMUserCacheModel model, Class responseType, SMUserCacheModelTimestampsResponseHandler timestampsResponse, SMUserCacheModel.SequentialFetchCallback callback)
	{
		super(responseType);
		this.userCache = model;
		this.timestampsResponse = timestampsResponse;
		this.callback = callback;
	}

	@Override
	public void onSuccess(UserService.LastVisitTimestampsResponse response, Map<String, String> headers)
	{
		timestampsResponse.onSuccess(response, headers);
		if (callback != null)
			callback.complete();
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
		// Failure is not passed to the shared handler, whose onFailure is empty anyway, so cached
		// timestamps stay as they were.
		if (callback != null)
			callback.complete();
	}
}

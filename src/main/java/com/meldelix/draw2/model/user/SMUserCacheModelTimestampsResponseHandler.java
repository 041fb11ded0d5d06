/*
 * Each response maps user ids to last-visit times. Only users already in the cache are updated, so
 * profiles must be fetched before their timestamps.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler shared by the blocks of a last-visit fetch: stores each returned timestamp on the cached
 * user and writes the cache to disk.
 */
class SMUserCacheModelTimestampsResponseHandler extends APIClientResponseHandler<UserService.LastVisitTimestampsResponse>
{
	/* synthetic field */
	final SMUserCacheModel userCache;

	SMUserCacheModelTimestampsResponseHandler(SMUserCacheModel model, Class responseType)
	{
		super(responseType);
		this.userCache = model;
	}

	@Override
	public void onSuccess(UserService.LastVisitTimestampsResponse response, Map<String, String> headers)
	{
		if (response != null && response.timestamps != null)
		{
			for (Map.Entry<String, Long> entry : response.timestamps.entrySet())
			{
				SMUserVO user = userCache.getCachedUser(entry.getKey());
				// Ids missing from the cache and null times are skipped; for {a: 5, b: null, c: 7}
				// with only a and b cached, just a is updated.
				if (user != null && entry.getValue() != null)
					user.setLastVisitTimestamp(entry.getValue());
			}
		}
		userCache.syncLocal();
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
	{
	}
}

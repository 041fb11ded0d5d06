/*
 * Follows the same two-step flow as the email variant, keyed by facebook id. The cache is queried
 * once to pick users for the timestamp fetch and again in the inner completion, so users stored in
 * between are included.
 */
package com.meldelix.draw2.model.user;

import java.util.Set;

/**
 * Runs once the profiles for the facebook ids are cached: fetches the last visit timestamps of those
 * users, then returns the cached users for the facebook ids.
 */
class SMUserCacheModelFbIdTimestampsFetcher implements Runnable
{
	/* synthetic field */
	final SMUserCacheModel userCache;
	/* synthetic field */
	final Set fbids;
	/* synthetic field */
	final SMUserCacheModel.GetMultipleUserVOsCallback callback;

	SMUserCacheModelFbIdTimestampsFetcher(SMUserCacheModel model, Set fbids, SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		this.userCache = model;
		this.fbids = fbids;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		userCache.sequentiallyFetchTimestamps(userCache.getCachedUsersByFbId(fbids), new SMUserCacheModel.SequentialFetchCallback()
		{
			@Override
			public void complete()
			{
				// A null callback skips only the report; the cache update has already happened.
				if (callback != null)
					callback.completion(userCache.getCachedUsersByFbId(fbids));
			}
		});
	}
}

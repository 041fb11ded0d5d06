/*
 * Second stage of a lookup by email. It reads the cache twice: once to choose whose timestamps to
 * fetch, and once more after the fetch, so the callback sees the timestamps just stored.
 */
package com.meldelix.draw2.model.user;

import java.util.Set;

/**
 * Runs once the profiles for the emails are cached: fetches the last visit timestamps of those
 * users, then returns the cached users for the emails.
 */
class SMUserCacheModelEmailTimestampsFetcher implements Runnable
{
	/* synthetic field */
	final SMUserCacheModel userCache;
	/* synthetic field */
	final Set emails;
	/* synthetic field */
	final Set result;
	/* synthetic field */
	final SMUserCacheModel.GetMultipleUserVOsCallback callback;

	SMUserCacheModelEmailTimestampsFetcher(SMUserCacheModel model, Set result, SMUserCacheModel.GetMultipleUserVOsCallback callback, Set emails)
	{
		this.userCache = model;
		this.result = result;
		this.emails = emails;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		userCache.sequentiallyFetchTimestamps(userCache.getCachedUsersByEmail(emails), new SMUserCacheModel.SequentialFetchCallback()
		{
			@Override
			public void complete()
			{
				// With a null callback the timestamp fetch still runs and updates the cache; only
				// the report is skipped.
				if (callback != null)
					callback.completion(userCache.getCachedUsersByEmail(emails));
			}
		});
	}
}

package com.meldelix.draw2.model.user;

import java.util.Set;

/**
 * Runs once the profiles for the emails are cached: fetches the last visit timestamps of those
 * users, then returns the cached users for the emails.
 */
class SMUserCacheModelEmailTimestampsFetcher implements Runnable
{
	/* synthetic field */
	final SMUserCacheModel this$0;
	/* synthetic field */
	final Set val$emails;
	/* synthetic field */
	final Set val$result;
	/* synthetic field */
	final SMUserCacheModel.GetMultipleUserVOsCallback val$callback;

	SMUserCacheModelEmailTimestampsFetcher(SMUserCacheModel model, Set result, SMUserCacheModel.GetMultipleUserVOsCallback callback, Set emails)
	{
		this.this$0 = model;
		this.val$result = result;
		this.val$emails = emails;
		this.val$callback = callback;
	}

	@Override
	public void run()
	{
		this$0.sequentiallyFetchTimestamps(this$0.getCachedUsersByEmail(val$emails), new SMUserCacheModel.SequentialFetchCallback()
		{
			@Override
			public void complete()
			{
				if (val$callback != null)
					val$callback.completion(this$0.getCachedUsersByEmail(val$emails));
			}
		});
	}
}

package com.meldelix.draw2.model.user;

import java.util.Set;

/**
 * Runs once the profiles for the facebook ids are cached: fetches the last visit timestamps of those
 * users, then returns the cached users for the facebook ids.
 */
class SMUserCacheModelFbIdTimestampsFetcher implements Runnable
{
	/* synthetic field */
	final SMUserCacheModel this$0;
	/* synthetic field */
	final Set val$fbids;
	/* synthetic field */
	final SMUserCacheModel.GetMultipleUserVOsCallback val$callback;

	SMUserCacheModelFbIdTimestampsFetcher(SMUserCacheModel model, Set fbids, SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		this.this$0 = model;
		this.val$fbids = fbids;
		this.val$callback = callback;
	}

	@Override
	public void run()
	{
		this$0.sequentiallyFetchTimestamps(this$0.getCachedUsersByFbId(val$fbids), new SMUserCacheModel.SequentialFetchCallback()
		{
			@Override
			public void complete()
			{
				if (val$callback != null)
					val$callback.completion(this$0.getCachedUsersByFbId(val$fbids));
			}
		});
	}
}

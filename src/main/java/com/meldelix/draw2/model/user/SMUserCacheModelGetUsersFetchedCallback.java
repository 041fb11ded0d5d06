package com.meldelix.draw2.model.user;

import java.util.Set;

class SMUserCacheModelGetUsersFetchedCallback implements SMUserCacheModel.SequentialFetchCallback
{

	/* synthetic field */
	final SMUserCacheModel this$0;

	/* synthetic field */
	final SMUserCacheModel.GetMultipleUserVOsCallback val$callback;

	/* synthetic field */
	final Set val$userIds;


	SMUserCacheModelGetUsersFetchedCallback(SMUserCacheModel model, SMUserCacheModel.GetMultipleUserVOsCallback callback, Set set)
	{
		this.this$0 = model;
		this.val$callback = callback;
		this.val$userIds = set;
	}

	@Override
	public void complete()
	{
		// Reads the cache after fetching, so ids that could not be fetched are simply absent.
		if (val$callback != null)
			val$callback.completion(this$0.getCachedUsers(val$userIds));
	}
}

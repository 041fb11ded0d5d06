/*
 * Final step of a fetch by user id: after the sequential fetch completes, it reads the requested
 * ids back from the cache model.
 */
package com.meldelix.draw2.model.user;

import java.util.Set;

class SMUserCacheModelGetUsersFetchedCallback implements SMUserCacheModel.SequentialFetchCallback
{

	/* synthetic field */
	final SMUserCacheModel userCache;

	/* synthetic field */
	final SMUserCacheModel.GetMultipleUserVOsCallback callback;

	/* synthetic field */
	final Set userIds;


	/**
	 * userIds is held by reference until complete, so later changes to that set change what is
	 * read back.
	 */
	SMUserCacheModelGetUsersFetchedCallback(SMUserCacheModel model, SMUserCacheModel.GetMultipleUserVOsCallback callback, Set userIds)
	{
		this.userCache = model;
		this.callback = callback;
		this.userIds = userIds;
	}

	@Override
	public void complete()
	{
		// Reads the cache after fetching, so ids that could not be fetched are simply absent.
		if (callback != null)
			callback.completion(userCache.getCachedUsers(userIds));
	}
}

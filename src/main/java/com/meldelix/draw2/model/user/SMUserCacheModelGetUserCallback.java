/*
 * Adapts a multi-user lookup result to a single-user callback, so single lookups can reuse the
 * path that fetches sets of users.
 */
package com.meldelix.draw2.model.user;

import java.util.Set;

class SMUserCacheModelGetUserCallback implements SMUserCacheModel.GetMultipleUserVOsCallback
{

	/* synthetic field */
	final SMUserCacheModel userCache;

	/* synthetic field */
	final SMUserCacheModel.GetUserVOCallback callback;


	/**
	 * A null callback makes completion do nothing.
	 */
	SMUserCacheModelGetUserCallback(SMUserCacheModel model, SMUserCacheModel.GetUserVOCallback callback)
	{
		this.userCache = model;
		this.callback = callback;
	}

	@Override
	public void completion(Set<SMUserVO> users)
	{
		// When several users come back, an arbitrary one is chosen, since the set has no order. An
		// empty or null set returns null.
		if (callback != null)
			if (users != null && users.size() > 0)
				callback.completion(users.iterator().next());
			else
				callback.completion(null);
	}
}

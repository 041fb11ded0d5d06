package com.meldelix.draw2.model.user;

import java.util.Set;

class SMUserCacheModelGetUserCallback implements SMUserCacheModel.GetMultipleUserVOsCallback
{

	/* synthetic field */
	final SMUserCacheModel this$0;

	/* synthetic field */
	final SMUserCacheModel.GetUserVOCallback val$callback;


	SMUserCacheModelGetUserCallback(SMUserCacheModel model, SMUserCacheModel.GetUserVOCallback callback)
	{
		this.this$0 = model;
		this.val$callback = callback;
	}

	@Override
	public void completion(Set<SMUserVO> set)
	{
		// When several users come back, an arbitrary one is chosen, since the set has no order. An
		// empty or null set returns null.
		if (val$callback != null)
			if (set != null && set.size() > 0)
				val$callback.completion((SMUserVO)set.iterator().next());
			else
				val$callback.completion(null);
	}
}

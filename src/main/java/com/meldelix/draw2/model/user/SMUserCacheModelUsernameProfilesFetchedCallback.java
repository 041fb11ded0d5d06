package com.meldelix.draw2.model.user;

class SMUserCacheModelUsernameProfilesFetchedCallback implements SMUserCacheModel.SequentialFetchCallback
{

	final SMUserCacheModelUsernamePlayerIdsListener this$2;


	SMUserCacheModelUsernameProfilesFetchedCallback(SMUserCacheModelUsernamePlayerIdsListener outer)
	{
		this.this$2 = outer;
	}

	@Override
	public void complete()
	{
		// Returns the cached users whose lower-cased username is in the requested set, once the
		// profiles have been fetched.
		if (this$2.this$1.val$callback != null)
			this$2.this$1.val$callback.completion(this$2.this$1.this$0.getCachedUsersByUserName(this$2.this$1.val$usernames));
	}
}

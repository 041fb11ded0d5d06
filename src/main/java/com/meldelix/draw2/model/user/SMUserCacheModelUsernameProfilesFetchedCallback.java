/*
 * Final step of a lookup by username, reached through the player id listener back to the zid
 * listener's shared state. It answers with cached users matched by username rather than by the ids
 * just fetched.
 */
package com.meldelix.draw2.model.user;

class SMUserCacheModelUsernameProfilesFetchedCallback implements SMUserCacheModel.SequentialFetchCallback
{

	final SMUserCacheModelUsernamePlayerIdsListener playerIdsListener;


	SMUserCacheModelUsernameProfilesFetchedCallback(SMUserCacheModelUsernamePlayerIdsListener outer)
	{
		this.playerIdsListener = outer;
	}

	@Override
	public void complete()
	{
		// Returns the cached users whose lower-cased username is in the requested set, once the
		// profiles have been fetched.
		if (playerIdsListener.zidsListener.callback != null)
			playerIdsListener.zidsListener.callback.completion(playerIdsListener.zidsListener.userCache.getCachedUsersByUserName(playerIdsListener.zidsListener.usernames));
	}
}

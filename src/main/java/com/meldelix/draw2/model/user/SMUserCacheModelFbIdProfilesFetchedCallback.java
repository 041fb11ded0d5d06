/*
 * Holds the cache model and a Runnable and only runs the Runnable on complete. What follows
 * depends wholly on the Runnable the caller passes in.
 */
package com.meldelix.draw2.model.user;

/**
 * Runs the timestamp fetch once the last block of the facebook id profile fetch is answered.
 */
class SMUserCacheModelFbIdProfilesFetchedCallback implements SMUserCacheModel.SequentialFetchCallback
{
	/* synthetic field */
	final SMUserCacheModel userCache;
	/* synthetic field */
	final Runnable fetchTimestamps;

	SMUserCacheModelFbIdProfilesFetchedCallback(SMUserCacheModel model, Runnable runnable)
	{
		this.userCache = model;
		this.fetchTimestamps = runnable;
	}

	@Override
	public void complete()
	{
		fetchTimestamps.run();
	}
}

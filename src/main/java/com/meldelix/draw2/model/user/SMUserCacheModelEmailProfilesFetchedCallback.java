/*
 * Completion of the sequential email profile fetch that hands control to the stored Runnable, so
 * the next step starts only after the profiles are cached.
 */
package com.meldelix.draw2.model.user;

class SMUserCacheModelEmailProfilesFetchedCallback
	implements SMUserCacheModel.SequentialFetchCallback
{

	/* synthetic field */
	final SMUserCacheModel userCache;

	/* synthetic field */
	final Runnable fetchTimestamps;


	SMUserCacheModelEmailProfilesFetchedCallback(SMUserCacheModel model, Runnable runnable)
	{
		this.userCache = model;
		this.fetchTimestamps = runnable;
	}

	@Override
	public void complete()
	{
		// Runs only after the final block of the email profile fetch.
		fetchTimestamps.run();
	}
}

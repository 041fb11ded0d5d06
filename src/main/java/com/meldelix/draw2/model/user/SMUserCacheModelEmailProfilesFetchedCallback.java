package com.meldelix.draw2.model.user;

class SMUserCacheModelEmailProfilesFetchedCallback
	implements SMUserCacheModel.SequentialFetchCallback
{

	/* synthetic field */
	final SMUserCacheModel this$0;

	/* synthetic field */
	final Runnable val$fetchTimestamps;


	SMUserCacheModelEmailProfilesFetchedCallback(SMUserCacheModel model, Runnable runnable)
	{
		this.this$0 = model;
		this.val$fetchTimestamps = runnable;
	}

	@Override
	public void complete()
	{
		// Runs only after the final block of the email profile fetch.
		val$fetchTimestamps.run();
	}
}

package com.meldelix.draw2.model.user;

class SMUserCacheModel$10
	implements SMUserCacheModel.SequentialFetchCallback
{

	/* synthetic field */
	final SMUserCacheModel this$0;

	/* synthetic field */
	final Runnable val$fetchTimestamps;


	SMUserCacheModel$10(SMUserCacheModel model, Runnable runnable)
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

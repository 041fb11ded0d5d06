package com.meldelix.draw2.model.user;

/**
 * Runs the timestamp fetch once the last block of the facebook id profile fetch is answered.
 */
class SMUserCacheModelFbIdProfilesFetchedCallback implements SMUserCacheModel.SequentialFetchCallback
{
	/* synthetic field */
	final SMUserCacheModel this$0;
	/* synthetic field */
	final Runnable val$fetchTimestamps;

	SMUserCacheModelFbIdProfilesFetchedCallback(SMUserCacheModel model, Runnable runnable)
	{
		this.this$0 = model;
		this.val$fetchTimestamps = runnable;
	}

	@Override
	public void complete()
	{
		val$fetchTimestamps.run();
	}
}

package com.meldelix.draw2;

/**
 * Class that handles callbacks from async download requests
 */
class BinaryDownloadHandler extends BinaryResponseHandler {
	
	/**
	 * Handles a single url of a batch; every callback must decrement the shared pending counter
	 * exactly once.
	 */
	final BinaryTrackCache cache;
	final String filePath;
	final CacheBatch request;
	
	BinaryDownloadHandler(BinaryTrackCache cache, String[] allowedContentTypes,
			String filePath, CacheBatch request) {
		super(allowedContentTypes);
		this.cache = cache;
		this.filePath = filePath;
		this.request = request;
	}

	@Override
	public void onSuccess(byte[] fileStreamData) {
		
		// Write the file stream data to disk
		if(cache.writeFile(fileStreamData, filePath)) {
		}

		// Whether or not the write succeeded, count this download as done
		synchronized (request) {
			request.pending--;

			// Notify the listener once every download in the batch has finished
			if (request.pending <= 0) {
				// The batch is removed from the cache's list only while a listener is attached; a
				// batch detached with removeListener stays in the list.
				if(request.listener != null) {
					if (request.failed)
					{
						request.listener.onFailure();
					}
					else
					{
						request.listener.onSuccess();
					}

					// Don't track anymore requests
					synchronized (cache.requests) {
						cache.requests.remove(request);
					}
				}
			}
		}
	}
	

	@Override
	public void onFailure(Throwable error) {
		
		// Delete the broken file so it can be reloaded later
		cache.deleteFile(filePath);
		
		// Do cleanup and notification
		synchronized (request) {
			request.pending--;
			// Any single failure marks the whole batch failed, so later successes end in
			// onFailure.
			request.failed = true;

			// Respond to our listeners from the original request
			if (request.pending <= 0) {
				if(request.listener != null) {
					request.listener.onFailure();
				}
			}

			// Don't track anymore requests
			synchronized (cache.requests) {
				// Removed on every failure, even while other downloads of the batch are pending;
				// later callbacks still update the batch object.
				cache.requests.remove(request);
			}
		}
	}
}

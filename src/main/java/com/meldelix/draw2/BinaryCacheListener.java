package com.meldelix.draw2;

/**
 * @description A simple listener that is notified when the binary track cache has finished loading track binary data.
 */
public interface BinaryCacheListener {
	
	/**
	 * @description Called when all files of a caching request finished without a failed download.
	 **/ 
	public void onSuccess();

	/**
	 * @description Called when a caching request finished with at least one failed download.
	 **/ 
	public void onFailure();
}

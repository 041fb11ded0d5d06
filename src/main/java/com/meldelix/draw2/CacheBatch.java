package com.meldelix.draw2;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store information relevant for a batch of caching downloads
 */
class CacheBatch {

	final BinaryTrackCache cache;
	public BinaryCacheListener listener;
	public boolean usePrimaryDownloader;
	public ArrayList<String> urls;
	/**
	 * Starts at the number of urls and is decremented once per url as it is found cached or its
	 * download finishes; the listener fires when it reaches zero.
	 */
	public int pending;
	public boolean failed;
	
	/**
	 * @description Ctor
	 **/
	public CacheBatch(BinaryTrackCache cache, List urls, boolean primaryDownloader, BinaryCacheListener listener) {
		this.cache = cache;
		this.listener = listener;
		usePrimaryDownloader = primaryDownloader;
		// Copied so removals while filtering cached urls do not change the caller's list.
		this.urls = new ArrayList<String>(urls);
		pending = this.urls.size();
		failed = false;
	}
}

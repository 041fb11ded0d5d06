/*
 * Lookup contract a feed model implements so the cache registry can find its items by URI,
 * optionally also matching reference items.
 */
package com.meldelix.draw2.model.feed;

import java.util.List;

public interface SMFeedCache {

	public SMFeedItemVO getCachedFeedItem(String uri);
	public List<SMFeedItemVO> getCachedFeedItems(String uri);
	public SMFeedItemVO getCachedFeedItemByUriOrReferenceUri(String uri);
	public List<SMFeedItemVO> getCachedFeedItemsByUriOrReferenceUri(String uri);
	public void purgeAction();
}
